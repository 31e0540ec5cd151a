-- TmaxRBAC tables (H2; the product was written for Oracle)
-- ANSI side (sqls_ansi.xml) and logs. Ids are <x>_name, display names <x>_exp.

-- users: (id, name, uid); u_password for EIMUserInfo, u_legacy for DefaultUserInfo.isLegacyMaked()
CREATE TABLE SYSKEEPER_IAM_USER (
    u_name      VARCHAR(100) NOT NULL PRIMARY KEY,
    u_exp       VARCHAR(200),
    u_uid       VARCHAR(100),
    u_password  VARCHAR(200),
    u_legacy    INTEGER DEFAULT 0
);

-- user source (the identity system's user list) read by getusers; util/Synch adds its users missing from
-- SYSKEEPER_IAM_USER (getmappedusers) and deletes the users gone from it
CREATE TABLE SYSKEEPER_IAM_SOURCE (
    u_name      VARCHAR(100) NOT NULL PRIMARY KEY,
    u_exp       VARCHAR(200),
    u_uid       VARCHAR(100)
);

-- roles: (id, name, attribute)
CREATE TABLE SYSKEEPER_RBAC_ROLE (
    r_name      VARCHAR(100) NOT NULL PRIMARY KEY,
    r_exp       VARCHAR(200),
    r_attr      VARCHAR(1000)
);

-- registered operation names
CREATE TABLE SYSKEEPER_RBAC_OPER (
    operation   VARCHAR(100) NOT NULL PRIMARY KEY
);

-- protected objects: obj_val holds ObjectModel.encode()
CREATE TABLE SYSKEEPER_RBAC_OBJ (
    obj_id      VARCHAR(200) NOT NULL PRIMARY KEY,
    obj_exp     VARCHAR(1000),
    obj_class   VARCHAR(200) NOT NULL,
    obj_clsfc   VARCHAR(100),
    obj_val     CLOB
);

-- object hierarchy: o_asc contains o_dsc, o_depth levels apart
CREATE TABLE SYSKEEPER_RBAC_OH (
    o_asc       VARCHAR(200) NOT NULL,
    o_dsc       VARCHAR(200) NOT NULL,
    o_depth     INTEGER NOT NULL,
    PRIMARY KEY (o_asc, o_dsc)
);

-- user-role assignment
CREATE TABLE SYSKEEPER_RBAC_UA (
    u_name      VARCHAR(100) NOT NULL,
    r_name      VARCHAR(100) NOT NULL,
    PRIMARY KEY (u_name, r_name)
);

-- permission assignment: p_flag 1 positive, 0 negative
CREATE TABLE SYSKEEPER_RBAC_RP (
    r_name      VARCHAR(100) NOT NULL,
    obj_id      VARCHAR(200) NOT NULL,
    operation   VARCHAR(100) NOT NULL,
    p_flag      INTEGER DEFAULT 1 NOT NULL,
    PRIMARY KEY (r_name, obj_id, operation)
);

-- role hierarchy: a direct edge row holds (r_parent, r_child); an inheritance row holds
-- (r_asc, r_dsc, path_number), path_number = number of paths from r_asc down to r_dsc
CREATE TABLE SYSKEEPER_RBAC_RH (
    r_parent    VARCHAR(100),
    r_child     VARCHAR(100),
    r_asc       VARCHAR(100),
    r_dsc       VARCHAR(100),
    path_number INTEGER DEFAULT 1
);

-- sessions: ses_master = owning user, ses_type 'User', ses_form = condition (condition.Form string)
CREATE TABLE SYSKEEPER_RBAC_SESSION (
    ses_name     VARCHAR(100) NOT NULL PRIMARY KEY,
    ses_master   VARCHAR(100),
    ses_type     VARCHAR(20),
    ses_form     VARCHAR(2000),
    ses_priority INTEGER DEFAULT 0
);

-- active roles of sessions (of an existing session only)
CREATE TABLE SYSKEEPER_RBAC_SR (
    ses_name    VARCHAR(100) NOT NULL REFERENCES SYSKEEPER_RBAC_SESSION (ses_name),
    r_name      VARCHAR(100) NOT NULL,
    PRIMARY KEY (ses_name, r_name)
);

-- users attached to a session besides its master (the ANSI side only clears it)
CREATE TABLE SYSKEEPER_RBAC_SA (
    ses_name    VARCHAR(100) NOT NULL,
    u_name      VARCHAR(100) NOT NULL,
    PRIMARY KEY (ses_name, u_name)
);

-- SSD sets (id, name, cardinality: a user may hold fewer than ssd_card roles of the set, all of them when null) and their roles
CREATE TABLE SYSKEEPER_RBAC_SSDCARD (
    ssd_name    VARCHAR(100) NOT NULL PRIMARY KEY,
    ssd_exp     VARCHAR(200),
    ssd_card    INTEGER
);
CREATE TABLE SYSKEEPER_RBAC_SSDSET (
    ssd_name    VARCHAR(100) NOT NULL,
    r_name      VARCHAR(100) NOT NULL,
    PRIMARY KEY (ssd_name, r_name)
);

-- DSD sets (id, name) and their roles
CREATE TABLE SYSKEEPER_RBAC_DSDCARD (
    dsd_name    VARCHAR(100) NOT NULL PRIMARY KEY,
    dsd_exp     VARCHAR(200)
);
CREATE TABLE SYSKEEPER_RBAC_DSDSET (
    dsd_name    VARCHAR(100) NOT NULL,
    r_name      VARCHAR(100) NOT NULL,
    PRIMARY KEY (dsd_name, r_name)
);

-- delegation bundles: (id, condition form), their roles, the users they are linked to
CREATE TABLE SYSKEEPER_RBAC_BUNDLE (
    b_id        VARCHAR(100) NOT NULL PRIMARY KEY,
    b_form      VARCHAR(2000)
);
CREATE TABLE SYSKEEPER_RBAC_BUNDLE_ROLE (
    b_id        VARCHAR(100) NOT NULL,
    r_name      VARCHAR(100) NOT NULL,
    PRIMARY KEY (b_id, r_name)
);
CREATE TABLE SYSKEEPER_RBAC_BUNDLE_USER (
    u_name      VARCHAR(100) NOT NULL,
    b_id        VARCHAR(100) NOT NULL,
    PRIMARY KEY (u_name, b_id)
);

-- access log (saveAccessLog): c_uid groups the records of one save
CREATE TABLE SYSKEEPER_RBAC_ACCESSLOG (
    c_uid       VARCHAR(100) NOT NULL,
    c_time      TIMESTAMP NOT NULL,
    u_name      VARCHAR(100),
    obj_id      VARCHAR(200),
    operation   VARCHAR(100),
    result      INTEGER
);

-- log (LogSupporter, util.DefaultJDBCLogger)
CREATE TABLE SYSKEEPER_RBAC_LOG (
    c_code      INTEGER NOT NULL,
    c_level     INTEGER NOT NULL,
    c_time      TIMESTAMP NOT NULL,
    c_msg       VARCHAR(600),
    c_detail    VARCHAR(1100)
);

-- ==== group tables (sqls_group.xml) ====
-- Group sessions and derived-group sessions are rows of SYSKEEPER_RBAC_SESSION (ses_master = group,
-- ses_type 'Group' / 'DerivedGroup') with their active roles in SYSKEEPER_RBAC_SR.

-- groups: (id, name), g_legacy for DefaultGroupInfo.isLegacyMaked()
CREATE TABLE SYSKEEPER_RBAC_GROUP (
    g_name      VARCHAR(100) NOT NULL PRIMARY KEY,
    g_exp       VARCHAR(200),
    g_legacy    INTEGER DEFAULT 1
);

-- categories and the groups bound in them
CREATE TABLE SYSKEEPER_RBAC_CATEGORY (
    c_name      VARCHAR(100) NOT NULL PRIMARY KEY
);
CREATE TABLE SYSKEEPER_RBAC_CG (
    c_name      VARCHAR(100) NOT NULL,
    g_name      VARCHAR(100) NOT NULL,
    PRIMARY KEY (c_name, g_name)
);

-- group-user assignment
CREATE TABLE SYSKEEPER_RBAC_GA (
    g_name      VARCHAR(100) NOT NULL,
    u_name      VARCHAR(100) NOT NULL,
    PRIMARY KEY (g_name, u_name)
);

-- group hierarchy, laid out as SYSKEEPER_RBAC_RH: a direct edge row holds (g_parent, g_child); an
-- inheritance row holds (g_asc, g_dsc, path_number). A descendant group gets the roles of its ascendants.
CREATE TABLE SYSKEEPER_RBAC_GH (
    g_parent    VARCHAR(100),
    g_child     VARCHAR(100),
    g_asc       VARCHAR(100),
    g_dsc       VARCHAR(100),
    path_number INTEGER DEFAULT 1
);

-- group-role assignment
CREATE TABLE SYSKEEPER_RBAC_GR (
    g_name      VARCHAR(100) NOT NULL,
    r_name      VARCHAR(100) NOT NULL,
    PRIMARY KEY (g_name, r_name)
);

-- derived groups: the users who are members of all its groups; their roles
CREATE TABLE SYSKEEPER_RBAC_DRVGROUP (
    dg_name     VARCHAR(100) NOT NULL PRIMARY KEY,
    dg_exp      VARCHAR(200)
);
CREATE TABLE SYSKEEPER_RBAC_DRVGROUP_MEMBER (
    dg_name     VARCHAR(100) NOT NULL,
    g_name      VARCHAR(100) NOT NULL,
    PRIMARY KEY (dg_name, g_name)
);
CREATE TABLE SYSKEEPER_RBAC_DRVGR (
    dg_name     VARCHAR(100) NOT NULL,
    r_name      VARCHAR(100) NOT NULL,
    PRIMARY KEY (dg_name, r_name)
);

-- legacy level: message-queue molecule <-> group session
CREATE TABLE SYSKEEPER_RBAC_GSMOLECULE (
    molecule_id VARCHAR(100) NOT NULL,
    ses_name    VARCHAR(100) NOT NULL,
    PRIMARY KEY (molecule_id, ses_name)
);

-- delegation bundles linked to groups (their members get the bundle's roles)
CREATE TABLE SYSKEEPER_RBAC_BUNDLE_GROUP (
    g_name      VARCHAR(100) NOT NULL,
    b_id        VARCHAR(100) NOT NULL,
    PRIMARY KEY (g_name, b_id)
);

-- change history (saveChanges): oper 1 added, 2 removed, 3 renamed; c_uid groups one save
CREATE TABLE SYSKEEPER_RBAC_USERDIFF (
    c_uid       VARCHAR(100) NOT NULL,
    c_time      TIMESTAMP NOT NULL,
    oper        SMALLINT NOT NULL,
    u_uid       VARCHAR(100),
    u_name      VARCHAR(100),
    u_exp       VARCHAR(200),
    u_secret    VARCHAR(200),
    g_name      VARCHAR(100),
    g_exp       VARCHAR(200),
    c_flag      INTEGER DEFAULT 0
);
CREATE TABLE SYSKEEPER_RBAC_GROUPDIFF (
    c_uid       VARCHAR(100) NOT NULL,
    c_time      TIMESTAMP NOT NULL,
    oper        SMALLINT NOT NULL,
    g_name      VARCHAR(100),
    g_exp       VARCHAR(200),
    g_parent    VARCHAR(100),
    g_parentexp VARCHAR(200),
    g_category  VARCHAR(100),
    c_flag      INTEGER DEFAULT 0
);

-- views the group statements read: groups a user belongs to (his groups and their ascendants), roles a user
-- may activate (assigned, through his groups, and their juniors), bundles linked to a user or to his groups,
-- users of a derived group (members of all its groups)
CREATE VIEW SYSKEEPER_RBAC_UG (u_name, g_name) AS
    SELECT u_name, g_name FROM SYSKEEPER_RBAC_GA
    UNION SELECT a.u_name, x.g_asc FROM SYSKEEPER_RBAC_GA a, SYSKEEPER_RBAC_GH x WHERE x.g_dsc = a.g_name;
CREATE VIEW SYSKEEPER_RBAC_UR (u_name, r_name) AS
    SELECT u_name, r_name FROM SYSKEEPER_RBAC_UA
    UNION SELECT a.u_name, h.r_dsc FROM SYSKEEPER_RBAC_UA a, SYSKEEPER_RBAC_RH h WHERE h.r_asc = a.r_name
    UNION SELECT m.u_name, r.r_name FROM SYSKEEPER_RBAC_UG m, SYSKEEPER_RBAC_GR r WHERE r.g_name = m.g_name
    UNION SELECT m.u_name, h.r_dsc FROM SYSKEEPER_RBAC_UG m, SYSKEEPER_RBAC_GR r, SYSKEEPER_RBAC_RH h
        WHERE r.g_name = m.g_name AND h.r_asc = r.r_name;
CREATE VIEW SYSKEEPER_RBAC_UB (u_name, b_id) AS
    SELECT u_name, b_id FROM SYSKEEPER_RBAC_BUNDLE_USER
    UNION SELECT m.u_name, l.b_id FROM SYSKEEPER_RBAC_UG m, SYSKEEPER_RBAC_BUNDLE_GROUP l WHERE l.g_name = m.g_name;
CREATE VIEW SYSKEEPER_RBAC_DGU (dg_name, u_name) AS
    SELECT d.dg_name, u.u_name FROM SYSKEEPER_RBAC_DRVGROUP d, SYSKEEPER_IAM_USER u
    WHERE NOT EXISTS (SELECT 1 FROM SYSKEEPER_RBAC_DRVGROUP_MEMBER m WHERE m.dg_name = d.dg_name
        AND NOT EXISTS (SELECT 1 FROM SYSKEEPER_RBAC_UG g WHERE g.u_name = u.u_name AND g.g_name = m.g_name));

-- SSD sets as the violation statements read them: ssd_card, or the set's number of roles when it is null
CREATE VIEW SYSKEEPER_RBAC_SSDLIMIT (ssd_name, ssd_exp, ssd_card) AS
    SELECT c.ssd_name, c.ssd_exp, COALESCE(c.ssd_card, (SELECT COUNT(*) FROM SYSKEEPER_RBAC_SSDSET n WHERE n.ssd_name = c.ssd_name))
    FROM SYSKEEPER_RBAC_SSDCARD c;
