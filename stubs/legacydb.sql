-- Stand-in for the legacy source: the outside personnel/menu system that the change watcher
-- (com.renmeno.tmaxrbac.util.Scheduler with ChangeWatcherConf) syncs into RBAC. It is not part of the product:
-- it makes, in a local H2 database, the tables that test/SampleLegacyInfoAdapter and
-- test/SampleLegacyResourceAdapter read, with a few rows. Running it again starts the source afresh.
--   java -cp "target/classes:$(cat target/cp.txt)" org.h2.tools.RunScript -url jdbc:h2:./legacydb -user sa -script stubs/legacydb.sql
DROP TABLE IF EXISTS legacy_group_user;
DROP TABLE IF EXISTS legacy_cg;
DROP TABLE IF EXISTS legacy_grouphier;
DROP TABLE IF EXISTS legacy_category;
DROP TABLE IF EXISTS legacy_groupinfo;
DROP TABLE IF EXISTS legacy_userinfo;
DROP TABLE IF EXISTS T_ZZ_MENU;

CREATE TABLE legacy_userinfo (userid VARCHAR(64) PRIMARY KEY, username VARCHAR(128), useruid VARCHAR(64));
CREATE TABLE legacy_groupinfo (groupid VARCHAR(64) PRIMARY KEY, groupname VARCHAR(128));
-- group hierarchy: groupchild is directly below groupparent
CREATE TABLE legacy_grouphier (groupparent VARCHAR(64), groupchild VARCHAR(64));
CREATE TABLE legacy_category (c_name VARCHAR(64) PRIMARY KEY);
-- category of a root group
CREATE TABLE legacy_cg (c_name VARCHAR(64), g_name VARCHAR(64));
CREATE TABLE legacy_group_user (groupid VARCHAR(64), userid VARCHAR(64));
-- menus; a root menu has UP_MENU_CODE '00000'
CREATE TABLE T_ZZ_MENU (MENU_CODE VARCHAR(16) PRIMARY KEY, MENU_NAME VARCHAR(128), UP_MENU_CODE VARCHAR(16));

INSERT INTO legacy_category VALUES ('dept');
INSERT INTO legacy_groupinfo VALUES ('G100', 'Head Office');
INSERT INTO legacy_groupinfo VALUES ('G110', 'Sales');
INSERT INTO legacy_groupinfo VALUES ('G120', 'Research');
INSERT INTO legacy_cg VALUES ('dept', 'G100');
INSERT INTO legacy_grouphier VALUES ('G100', 'G110');
INSERT INTO legacy_grouphier VALUES ('G100', 'G120');
INSERT INTO legacy_userinfo VALUES ('u001', 'Kim', '1001');
INSERT INTO legacy_userinfo VALUES ('u002', 'Lee', '1002');
INSERT INTO legacy_userinfo VALUES ('u003', 'Park', '1003');
INSERT INTO legacy_group_user VALUES ('G100', 'u001');
INSERT INTO legacy_group_user VALUES ('G110', 'u002');
INSERT INTO legacy_group_user VALUES ('G120', 'u003');
INSERT INTO T_ZZ_MENU VALUES ('M1000', 'Home', '00000');
INSERT INTO T_ZZ_MENU VALUES ('M1100', 'Orders', 'M1000');
INSERT INTO T_ZZ_MENU VALUES ('M1110', 'New order', 'M1100');
INSERT INTO T_ZZ_MENU VALUES ('M1200', 'Reports', 'M1000');
