/*
 * Compares the group tree and group memberships reported by the legacy adapter with those stored
 * on the RBAC side, records every difference, saves them in batches and then applies the latest
 * recorded changes. run drives the sequence: it fixes the run time and uid, calls prepare, then
 * calculateChange, and calls finish only when both return 0. calculateChange walks both group
 * trees depth-first from their roots, and addChange collects each difference into two shared
 * lists: changesBuffer, which is flushed to storage in batches, and changes, which covers the
 * whole run. finish does nothing unless a difference was found; otherwise it deletes, renames and
 * creates groups, then adds and removes users. It then sends the accumulated changes to each
 * notifier.
 */
package com.renmeno.tmaxrbac.util;

import com.renmeno.ansirbac.DefaultGroupInfo;
import com.renmeno.ansirbac.DefaultUserInfo;
import com.renmeno.ansirbac.EIMUserInfo;
import com.renmeno.ansirbac.GroupInfo;
import com.renmeno.ansirbac.UserInfo;
import com.renmeno.ansirbac.Util;
import com.renmeno.ansirbac.dat.Message;
import com.renmeno.tmaxrbac.TmaxRBACInstanceFactory;
import com.renmeno.tmaxrbac.difference.Difference;
import com.renmeno.tmaxrbac.difference.DifferenceRS;
import com.renmeno.tmaxrbac.difference.GroupDifference;
import com.renmeno.tmaxrbac.difference.UserDifference;
import com.renmeno.tmaxrbac.interfaces.GroupAdminCommand;
import com.renmeno.tmaxrbac.interfaces.GroupReviewFunction;
import com.renmeno.tmaxrbac.legacy.LegacyInfoAdapter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.impl.SimpleLog;

/**
 * UserGroup 변경 감시자
 * legacy 정보와 RBAC의 그룹, 사용자 차이를 계산하여 반영하는 Task
 */
public class UserGroupChangeWatcher implements Task, ChangeWatcher {
    /**
     * Source of legacy groups, users and categories, the side treated as current.
     */
    private LegacyInfoAdapter   adapter;
    /**
     * RBAC side: stored groups, assigned users, known categories and the latest saved changes that
     * finish applies.
     */
    private GroupReviewFunction reviewfunction;
    /**
     * Performs every write: saving differences and creating, altering or deleting groups, users,
     * categories and links.
     */
    private GroupAdminCommand   admincommand;

    /**
     * Differences not yet saved. It is also the lock for both lists, and is flushed when it grows
     * past 100 entries and again at the end of calculateChange.
     */
    private List                changesBuffer   = new ArrayList();
    /**
     * Every difference of the current run, used for the notification body and count; cleared only
     * at the end of finish, so it can hold more entries than one saved batch.
     */
    private List                changes         = new ArrayList();
    private Collection          notifiers;
    /**
     * Run id taken from the start time in milliseconds, e.g. a start time of 1000 gives uid
     * "1000"; every batch of the run is saved under it.
     */
    private String              uid;
    private long                time;
    private Message             M               = Message.getInstance();
    private Log                 logger;
    /**
     * Set by addChange and reset at the start of calculateChange; finish returns at once when it
     * is false.
     */
    private boolean             chanaged;

    public String getName() {
        return getClass().getName();
    }

    public UserGroupChangeWatcher(LegacyInfoAdapter adapter,
        TmaxRBACInstanceFactory factory) {
        this.adapter = adapter;
        this.reviewfunction = factory.getGroupReviewFunction();
        this.admincommand = factory.getGroupAdminCommand();

        // With a factory, log records are written through a DefaultJDBCLogger using the factory's
        // connection pool; the SimpleLog branch logs at every level.
        if (factory != null) {
            DefaultJDBCLogger dj = new DefaultJDBCLogger(UserGroupChangeWatcher.class.getName());
            dj.setConnectionPool(factory.getConnectionPool());
            logger = dj;
        } else {
            SimpleLog _logger = new SimpleLog(UserGroupChangeWatcher.class.getName());
            _logger.setLevel(org.apache.commons.logging.impl.SimpleLog.LOG_LEVEL_ALL);
            logger = _logger;
        }
    }

    public void setNotifier(Collection notifier) {
        this.notifiers = notifier;
    }

    public Collection getNotifiers() {
        return notifiers;
    }

    /**
     * Adds one difference to both lists under the buffer lock and marks the run as changed. When
     * the buffer passes 100 entries it saves the batch and clears it even if the save threw, so a
     * failed batch is logged and then survives only in changes.
     */
    private void addChange(Difference diff) {
        synchronized (this.changesBuffer) {
            this.changesBuffer.add(diff);
            this.changes.add(diff);
            this.chanaged = true;

            // saveProof puts two marker entries in the buffer first, so the first flush happens
            // when the 99th difference arrives (2 + 99 = 101 > 100).
            if (this.changesBuffer.size() > 100) {
                try {
                    this.admincommand.saveChanges(this.uid, this.time,
                        changesBuffer);
                } catch (Exception ex) {
                    logger.fatal(MessageFormat.format(M.getMessage(2500000),
                            new Object[] { Util.toString(ex) }));
                }

                this.changesBuffer.clear();
            }
        }
    }

    /**
     * The uid and time must be set before any difference is saved, because addChange and
     * calculateChange store batches under them.
     */
    public void run() {
        Date d = new Date();
        this.time = d.getTime();
        this.uid = String.valueOf(this.time);

        if (prepare() == 0) {
            logger.info(new DefaultLogRecord(2590001,
                    3, System.currentTimeMillis(),
                    M.getMessage(2590001), null));

            if (calculateChange() == 0) {
                finish();
            }
        }
    }

    /**
     * Sends nothing when there are no notifiers or no changes. The body is built once and shared;
     * each notifier is logged, then sent a subject holding the change count, and a failure on one
     * notifier is logged without stopping the others.
     */
    public void notifyAdmin() {
        Collection ns = getNotifiers();

        if ((ns != null) && (this.changes.size() > 0)) {
            String msg = generateBody();
            Iterator itr = ns.iterator();

            while (itr.hasNext()) {
                Notifier nf = (Notifier) itr.next();
                logger.info(new DefaultLogRecord(2590009,
                        3,
                        System.currentTimeMillis(),
                        MessageFormat.format(M.getMessage(2590009),
                            new Object[] {
                                Util.collection2String(nf.getReceivers(), false),
                                nf.getNotifierType()
                            }), null));

                try {
                    nf.send(MessageFormat.format(M.getMessage(2590017),
                            new Object[] { String.valueOf(this.changes.size()) }),
                        msg);
                } catch (Exception ex) {
                    logger.fatal(MessageFormat.format(M.getMessage(2590010),
                            new Object[] { Util.toString(ex) }));
                }
            }
        }
    }

    /**
     * Builds an HTML report: a bold header with the uid and start date, one list item per
     * difference, then the total. User differences are rendered only for modes 1 and 2, and group
     * differences for modes 1, 2 and 3. The total uses changes.size(), so it also counts entries
     * with other modes that produced no line.
     */
    protected String generateBody() {
        Iterator itr = this.changes.iterator();
        StringBuffer sb = new StringBuffer();
        sb.append("<b>");
        sb.append(MessageFormat.format(M.getMessage(2590018),
                new Object[] { this.uid, new Date(this.time).toString() }));
        sb.append("</b><br>");

        while (itr.hasNext()) {
            Difference diff = (Difference) itr.next();

            if (diff instanceof UserDifference) {
                UserDifference ud = (UserDifference) diff;

                if (ud.getMode() == 1) {
                    sb.append("<li>");
                    sb.append(MessageFormat.format(M.getMessage(2590005),
                            new Object[] { ud.getUser(), ud.getGroup() }));
                    sb.append("</li>\n");
                } else if (ud.getMode() == 2) {
                    sb.append("<li>");
                    sb.append(MessageFormat.format(M.getMessage(2590006),
                            new Object[] { ud.getUser(), ud.getGroup() }));
                    sb.append("</li>\n");
                }
            } else if (diff instanceof GroupDifference) {
                GroupDifference gd = (GroupDifference) diff;

                if (gd.getMode() == 1) {
                    sb.append("<li>");

                    // Root-level groups carry a null parent and get a message without one.
                    if (gd.getParent() != null) {
                        sb.append(MessageFormat.format(M.getMessage(2590007),
                                new Object[] { gd.getGroup(), gd.getParent() }));
                    } else {
                        sb.append(MessageFormat.format(M.getMessage(2590022),
                                new Object[] { gd.getGroup() }));
                    }

                    sb.append("</li>\n");
                } else if (gd.getMode() == 2) {
                    sb.append("<li>");

                    if (gd.getParent() != null) {
                        sb.append(MessageFormat.format(M.getMessage(2590008),
                                new Object[] { gd.getGroup(), gd.getParent() }));
                    } else {
                        sb.append(MessageFormat.format(M.getMessage(2590023),
                                new Object[] { gd.getGroup() }));
                    }

                    sb.append("</li>\n");
                } else if (gd.getMode() == 3) {
                    // Mode 3 comes from calculateGroupChange when a matching group ID has a
                    // different name; the group's ID and new name are shown.
                    sb.append("<li>");
                    sb.append(MessageFormat.format(M.getMessage(2590024),
                            new Object[] {
                                gd.getGroup().getGroupID(),
                                gd.getGroup().getGroupName()
                            }));
                    sb.append("</li>\n");
                }
            }
        }

        sb.append("<br><b>");
        sb.append("<li>");
        sb.append(MessageFormat.format(M.getMessage(2590017),
                new Object[] { String.valueOf(this.changes.size()) }));
        sb.append("</li></b>\n");

        return sb.toString();
    }

    /**
     * Applies the latest changes held by the review function rather than the changes list itself.
     * The order is group deletions, renames, creations, inheritance links and then users, so users
     * are assigned only after their groups exist. Any exception skips the remaining steps, but
     * notification and clearing still run.
     */
    public void finish() {
        if (!this.chanaged) {
            return;
        }

        try {
            logger.info(new DefaultLogRecord(2590015,
                    3, System.currentTimeMillis(),
                    M.getMessage(2590015), null));

            // The category collection is updated below as categories are added, so a category
            // shared by several new groups is added only once.
            Collection categorys = reviewfunction.getCategorys();

            System.out.println("변경사항을 반영합니다.");

            //삭제된 group remove 시킴
            DifferenceRS changes = reviewfunction.getLatestChanges(2, 2);

            if (changes != null) {
                Iterator i = changes.diffs.iterator();
                GroupDifference gd;

                while (i.hasNext()) {
                    gd = (GroupDifference) i.next();
                    this.admincommand.deleteGroup(gd.getGroup().getGroupID());
                }
            }

            //수정 적용
            changes = reviewfunction.getLatestChanges(2, 3);

            if (changes != null) {
                for (Iterator i = changes.diffs.iterator(); i.hasNext();) {
                    GroupDifference gd = (GroupDifference) i.next();
                    this.admincommand.alterGroup(gd.getGroup().getGroupID(),
                        gd.getGroup().getGroupName());
                }
            }

            //생성된 group 삽입함
            changes = reviewfunction.getLatestChanges(2, 1);

            // New groups are handled in two passes: every group is created and bound into its
            // category first, so the inheritance pass can link a child to a parent that appears
            // later in the same list.
            if (changes != null) {
                Iterator i = changes.diffs.iterator();
                GroupDifference gd;
                String category;

                //그룹 생성
                while (i.hasNext()) {
                    gd = (GroupDifference) i.next();
                    category = gd.getGroup().getCategory();

                    if (!categorys.contains(category)) {
                        this.admincommand.addCategory(category);
                        categorys.add(category);
                    }

                    this.admincommand.addGroup(gd.getGroup());

                    // Each new group is bound to its category on its own, as a one-element array.
                    String[] group = { gd.getGroup().getGroupID() };
                    this.admincommand.bindUpGroupsInCategory(group,
                        gd.getGroup().getCategory());
                }

                //상속관계 설립
                i = changes.diffs.iterator();

                while (i.hasNext()) {
                    gd = (GroupDifference) i.next();

                    if (gd.getParent() != null)
                        this.admincommand.addInheritanceOfGroup(gd.getParent()
                                                                  .getGroupID(),
                            gd.getGroup().getGroupID());
                }
            }

            // The results are cast to UserDifference and switched on mode; modes other than 1 and
            // 2 are ignored.
            changes = reviewfunction.getLatestChanges(1, -1);

            if (changes != null) {
                Iterator i = changes.diffs.iterator();
                UserDifference ud;

                //사용자 추가/삭제
                while (i.hasNext()) {
                    ud = (UserDifference) i.next();

                    switch (ud.getMode()) {
                    case 1:
                        this.admincommand.addUser(ud.getUser());
                        // A user is created before being assigned, since the assignment refers to
                        // its user ID.
                        this.admincommand.assignUserToGroup(ud.getUser()
                                                              .getUserID(),
                            ud.getGroup().getGroupID());

                        break;

                    case 2:
                        // The user is unassigned from the group before the user is deleted.
                        this.admincommand.deassignUserFromGroup(ud.getUser()
                                                                  .getUserID(),
                            ud.getGroup().getGroupID());
                        this.admincommand.deleteUser(ud.getUser().getUserID());
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.fatal(MessageFormat.format(M.getMessage(2500000),
                    new Object[] { Util.toString(ex) }));
        }

        notifyAdmin();

        // Clears the run's list so the next run's report and count start from zero; changesBuffer
        // has already been cleared by calculateChange.
        this.changes.clear();
    }

    /**
     * groupInfo 그룹의 사용자 변경을 감지하고 changesBuffer를 채운다
     * @param groupInfo 사용자 변경을 감지할 그룹
     */
    private void calculateUserChange(GroupInfo groupInfo) {
        Collection users1 = this.adapter.getUsers(groupInfo);
        Collection _users2 = this.reviewfunction.assignedUsersOfGroup(groupInfo.getGroupID());
        List users2 = null;

        if ((users1 != null) && (_users2 != null)) {
            users2 = new ArrayList(_users2);

            EIMUserInfo ui_;

            //사용자가 추가되었는지 체크
            for (Iterator itr1 = users1.iterator(); itr1.hasNext();) {
                UserInfo ui = (UserInfo) itr1.next();
                int mode = 1;

                //find user from Collection
                for (int i = 0; i < users2.size(); i++) {
                    UserInfo _userinfo = (UserInfo) users2.get(i);

                    if (ui.getUserID().equals(_userinfo.getUserID())) {
                        users2.remove(i);
                        mode = 0;

                        break;
                    }
                    //flag reset
                    else {
                        // Each RBAC entry that is checked without matching clears the legacy mark
                        // on the legacy-side user, when that user is a DefaultUserInfo.
                        if (ui instanceof DefaultUserInfo) {
                            DefaultUserInfo defaultUserInfo = (DefaultUserInfo) ui;
                            defaultUserInfo.setLegacyMaked(0);
                        }
                    }
                }

                //새로운 사용자를 변경사항에 추가
                if (mode != 0) {
                    UserDifference ud = new UserDifference();

                    if (ui instanceof EIMUserInfo) {
                        ui_ = (EIMUserInfo) ui;
                        ud.save(mode, ui_, groupInfo);
                    } else {
                        ud.save(mode, ui, groupInfo);
                    }

                    addChange(ud);
                }
            }

            //사용자가 삭제되었는지 체크
            if ((users2 != null) && (users2.size() > 0)) {
                UserDifference ud;
                UserInfo userinfo;

                for (Iterator itr3 = users2.iterator(); itr3.hasNext();) {
                    ud = new UserDifference();
                    userinfo = (UserInfo) itr3.next();

                    // Only leftover DefaultUserInfo entries can produce a removal; other UserInfo
                    // types are skipped.
                    if (userinfo instanceof DefaultUserInfo) {
                        DefaultUserInfo defaultUserInfo = (DefaultUserInfo) userinfo;

                        if (defaultUserInfo.isLegacyMaked() == 1) {
                            //legacy 표시된 사용자는 삭제로 표시하지 않음
                        } else {
                            ud.removed(userinfo, groupInfo);
                            addChange(ud);
                        }
                    }
                }
            }
        }
    }

    /**
     * parent 그룹 하위의 그룹 변경을 감지하고 changesBuffer를 채운다
     * @param legacyGroups legacy 그룹 목록
     * @param _rbacGroups RBAC에 저장된 그룹 목록
     * @param parent 상위 그룹
     */
    private void calculateGroupChange(Collection legacyGroups,
        Collection _rbacGroups, GroupInfo parent) {
        List rbacGroups = null;

        if ((legacyGroups != null) && (_rbacGroups != null)) {
            rbacGroups = new ArrayList(_rbacGroups);

            for (Iterator itr = legacyGroups.iterator(); itr.hasNext();) {
                GroupInfo groupInfo = (GroupInfo) itr.next();
                int mode = 1;

                //Collection 에서 해당 groupid 를 찾고 존재한다면 collection에서 remove함
                for (int i = 0; i < rbacGroups.size(); i++) {
                    GroupInfo _groupInfo = (GroupInfo) rbacGroups.get(i);

                    if (groupInfo.getGroupID().equals(_groupInfo.getGroupID())) {
                        rbacGroups.remove(i);

                        if (groupInfo.getGroupName().equals(_groupInfo.getGroupName())) {
                            // 그룹 자신은 변경하지 않는다.
                            mode = 0;
                        } else {
                            // 그룹 이름이 변경됨
                            mode = 3;
                        }

                        break;
                    } else {
                        if (groupInfo instanceof DefaultGroupInfo) {
                            DefaultGroupInfo defaultGroupInfo = (DefaultGroupInfo) groupInfo;
                            defaultGroupInfo.setLegacyMaked(0);
                        }
                    }
                }

                //변경사항 기록
                if (0 != mode) {
                    GroupDifference gd = new GroupDifference();
                    gd.save(mode, groupInfo, parent);
                    addChange(gd);
                }

                //사용자 변경 감지
                calculateUserChange(groupInfo);

                //하위 그룹 변경 감지시 parent로 사용
                calculateGroupChange(this.adapter.getChildrenGroups(groupInfo),
                    this.reviewfunction.getChildrenGroup(groupInfo.getGroupID()),
                    groupInfo);
            }

            //그룹이 삭제되었는지 감지
            if ((rbacGroups != null) && (rbacGroups.size() > 0)) {
                GroupDifference gd;
                GroupInfo groupinfo;

                for (Iterator itr3 = rbacGroups.iterator(); itr3.hasNext();) {
                    gd = new GroupDifference();
                    groupinfo = (GroupInfo) itr3.next();

                    // As with users, only DefaultGroupInfo leftovers without the legacy mark are
                    // recorded as removed under this parent.
                    if (groupinfo instanceof DefaultGroupInfo) {
                        DefaultGroupInfo defaultGroupInfo = (DefaultGroupInfo) groupinfo;

                        if (defaultGroupInfo.isLegacyMaked() == 1) {
                            //legacy 표시된 그룹은 삭제로 표시하지 않음
                        } else {
                            gd.removed(groupinfo, parent);
                            addChange(gd);
                        }
                    }
                }
            }
        }
    }

    /**
     * 변화 감지
     * 최상위 그룹부터 하위그룹 순으로 호출됨
     */
    public int calculateChange() {
        logger.info(new DefaultLogRecord(2590012,
                3, System.currentTimeMillis(),
                M.getMessage(2590012), null));
        // Reset before the comparison so finish reacts only to differences found in this run.
        this.chanaged = false;

        //최상위 그룹가져오기
        Collection roots = new ArrayList();
        Collection legacy_roots = new ArrayList();

        roots.addAll(this.reviewfunction.getRootGroupWithoutCategory());
        legacy_roots.addAll(this.adapter.getRootGroups());

        Collection cat = this.adapter.getCategorys();

        for (Iterator it = cat.iterator(); it.hasNext();) {
            String category = (String) it.next();
            roots.addAll(this.reviewfunction.getRootGroupWithCategory(category));

            // The legacy roots of a category are added only when the adapter returns a non-null
            // collection.
            if (this.adapter.getRootGroups(category) != null) {
                legacy_roots.addAll(this.adapter.getRootGroups(category));
            }
        }

        //동기화 실행 표시 기록
        saveProof();

        //하부 그룹 또는 사용자를 재귀적 감지 
        calculateGroupChange(legacy_roots, roots, null);

        //변경사항 디비에 저장
        synchronized (this.changesBuffer) {
            try {
                System.out.println("변경 사항을 저장합니다.");
                this.admincommand.saveChanges(this.uid, this.time,
                    this.changesBuffer);
            } catch (Exception ex) {
                logger.fatal(MessageFormat.format(M.getMessage(2500000),
                        new Object[] { Util.toString(ex) }));

                return 2500000;
            } finally {
                this.changesBuffer.clear();
            }

            return 0;
        }
    }

    /**
     * Puts two mode 0 "SynchExecute" marker entries straight into the buffer, without going
     * through addChange. They are saved with the run's first batch but never enter changes or set
     * the changed flag, so by themselves they trigger neither finish nor a notification.
     */
    private void saveProof() {
        GroupDifference gd = new GroupDifference();
        gd.save(0,
            new DefaultGroupInfo("SynchExecute", "SynchExecute", "SynchExecute"),
            null);

        UserDifference ud = new UserDifference();
        ud.save(0,
            new DefaultUserInfo("SynchExecute", "SynchExecute", "SynchExecute"),
            new DefaultGroupInfo("SynchExecute", "SynchExecute", "SynchExecute"));

        synchronized (this.changesBuffer) {
            this.changesBuffer.add(gd);
            this.changesBuffer.add(ud);
        }
    }

    /**
     * 변화 감지할 준비작업 
     */
    public int prepare() {
        try {
            logger.info(new DefaultLogRecord(2590011,
                    3, System.currentTimeMillis(),
                    M.getMessage(2590011), null));
        } catch (Exception ex) {
            logger.fatal(MessageFormat.format(M.getMessage(2500000),
                    new Object[] { Util.toString(ex) }));

            return 2590011;
        }

        return 0;
    }
}
