package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.AdminCommand;
import com.renmeno.ansirbac.AdvancedReviewFunction;
import com.renmeno.ansirbac.LogSupporter;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.RepositoryProvider;
import com.renmeno.ansirbac.ReviewFunction;
import com.renmeno.ansirbac.SupportFunction;
import com.renmeno.ansirbac.dat.Configure;
import com.renmeno.ansirbac.impl.core.CoreACImpl;
import com.renmeno.ansirbac.impl.core.CoreARFImpl;
import com.renmeno.ansirbac.impl.core.CoreRFImpl;
import com.renmeno.ansirbac.impl.core.CoreSFImpl;
import com.renmeno.ansirbac.impl.dsd.CoreDSDACImpl;
import com.renmeno.ansirbac.impl.dsd.CoreDSDARFImpl;
import com.renmeno.ansirbac.impl.dsd.CoreDSDRFImpl;
import com.renmeno.ansirbac.impl.dsd.CoreDSDSFImpl;
import com.renmeno.ansirbac.impl.dsd.HierDSDACImpl;
import com.renmeno.ansirbac.impl.dsd.HierDSDARFImpl;
import com.renmeno.ansirbac.impl.dsd.HierDSDRFImpl;
import com.renmeno.ansirbac.impl.dsd.HierDSDSFImpl;
import com.renmeno.ansirbac.impl.hierarchy.HierarchyACImpl;
import com.renmeno.ansirbac.impl.hierarchy.HierarchyARFImpl;
import com.renmeno.ansirbac.impl.hierarchy.HierarchyRFImpl;
import com.renmeno.ansirbac.impl.hierarchy.HierarchySFImpl;
import com.renmeno.ansirbac.impl.ssd.CoreSSDACImpl;
import com.renmeno.ansirbac.impl.ssd.CoreSSDARFImpl;
import com.renmeno.ansirbac.impl.ssd.CoreSSDRFImpl;
import com.renmeno.ansirbac.impl.ssd.CoreSSDSFImpl;
import com.renmeno.ansirbac.impl.ssd.HierSSDACImpl;
import com.renmeno.ansirbac.impl.ssd.HierSSDARFImpl;
import com.renmeno.ansirbac.impl.ssd.HierSSDRFImpl;
import com.renmeno.ansirbac.impl.ssd.HierSSDSFImpl;
import com.renmeno.tmaxrbac.group.GroupACImpl;
import com.renmeno.tmaxrbac.group.GroupARFImpl;
import com.renmeno.tmaxrbac.group.GroupRFImpl;
import com.renmeno.tmaxrbac.group.GroupSFImpl;
import com.renmeno.tmaxrbac.group.ViolateGroupACImpl;
import com.renmeno.tmaxrbac.group.ViolateGroupARFImpl;
import com.renmeno.tmaxrbac.group.ViolateGroupRFImpl;
import com.renmeno.tmaxrbac.group.ViolateGroupSFImpl;
import com.renmeno.tmaxrbac.interfaces.ConnectionPool;
import com.renmeno.tmaxrbac.interfaces.GroupAdminCommand;
import com.renmeno.tmaxrbac.interfaces.GroupAdvReviewFunction;
import com.renmeno.tmaxrbac.interfaces.GroupReviewFunction;
import com.renmeno.tmaxrbac.interfaces.GroupSupportFunction;
import com.renmeno.tmaxrbac.legacy.LegacyInfoAdapter;

import java.io.InputStream;

import org.apache.commons.logging.Log;

/**
 * TCM RBAC Module의 구현 객체 획득을 담당하는 Factory 
 * 
 * 이 객체는 TCM RBAC Module 로그 설정, DB connectin pool 등 RBAC에 필요한 기본 설정 및
 * ANSI RBAC 레퍼런스와 TCM RBAC 고유 Group 레퍼런스 인터페이스 객체 구현체를 얻도록 하기 위해 사용한다.
 *
 */
public class TmaxRBACInstanceFactory_down {

    
    private LogWrapper logger;
    private ConnectionPool pool;
    private boolean providerfix_core = false;
    private boolean providerfix_hierarchy = false;
    private boolean providerfix_group = false;
    private int poolsetup = 0;
    private int adaptersetup = 0;
    private RepositoryProvider coreProvider;
    private RepositoryProvider hierarchyProvider;
    private RepositoryProviderGroup groupProvider;
    private RepositoryProviderLegacy legacyProvider;
    private LegacyInfoAdapter adapter;

    
    private static String ansiReferenceLevel;
    private static String groupReferenceLevel;

    static {
        // Both levels are read once, when the class loads, so every factory in the JVM shares them
        // and changing the properties later has no effect here. Neither may be null: the
        // constructor and the getters call compareToIgnoreCase on them.
        ansiReferenceLevel = Configure.getProperty("ansi_reference_level");
        groupReferenceLevel = Configure.getProperty("group_reference_level");
    }

    /**
     * Every factory sets the supplied Log on the LogWrapper from getInstance(). No pool or
     * provider is set yet, so the ANSI and group getters throw until registConnectionPool is
     * called.
     */
    private TmaxRBACInstanceFactory_down(Log logger) {
        this.logger = LogWrapper.getInstance();
        this.logger.setLogger(logger);
        // Case-insensitive, so "LEGACY" and "Legacy" also match. Outside legacy mode the adapter
        // counts as set up without calling registLegacyAdapter.
        if (groupReferenceLevel.compareToIgnoreCase("legacy") != 0) {
            adaptersetup = 1;
        }
    }

    /**
     * getFactory 
     * 외부 로그 객체를 이용하여 인스턴스를 얻는다.
     * @param logger   : 외부에서 넘어오는 로그 객체
     * @return TmaxRBACInstanceFactory 객체 
     */
    public static TmaxRBACInstanceFactory_down getFactory(Log logger) {
      
        // Each call builds a new factory with its own pool and providers. Only the two reference
        // levels are shared.
        return new TmaxRBACInstanceFactory_down(logger);
        
    }
    
    /**
     * getFactory 
     * 외부 로그 객체를 이용하여 인스턴스를 얻는다.
     * @param logger   : 외부에서 넘어오는 로그 객체
     * @param input   : rbac configure properties file stream (사용되지 않음)
     * @return TmaxRBACInstanceFactory 객체 
     */
    public static TmaxRBACInstanceFactory_down getFactory(Log logger, InputStream input) {
              
        // The stream is never read. All settings come from the Configure properties loaded in the
        // static block.
        return new TmaxRBACInstanceFactory_down(logger);
        
    }

    /**
     * registConnectionPool 
     * connection pool을 등록하기 위해 사용한다.
     * 각 저장소 RepositoryProvider 객체를 생성한다.
     * @param pool   : connection pool
     */
    public void registConnectionPool(ConnectionPool pool) {
        
        this.pool = pool;
        
        // This flag alone unlocks the ANSI and group getters. Registering providers without a pool
        // still leaves them throwing.
        this.poolsetup = 1;
        
        // A core provider registered before this call is kept. One registered after it replaces
        // the generated one. Calling this again rebuilds only the providers that were not
        // registered explicitly, using the new pool.
        if(!providerfix_core) {
            // The core and hierarchy services differ only in this int argument, so the two values
            // must not be swapped.
            this.coreProvider = new GeneralDBService(65281, this.pool, logger.getLogger());
        }
        
        if(!providerfix_hierarchy) {
            this.hierarchyProvider = new GeneralDBService(65282, this.pool, logger.getLogger());
        }
        // In legacy mode only legacyProvider is built, even when a group provider was registered.
        // groupProvider then stays at whatever registGroupProvider set, or null.
        if(groupReferenceLevel.compareToIgnoreCase("legacy") == 0) {
            this.legacyProvider = new GeneralDBServiceLegacy(this.pool, logger.getLogger());
        } else if(!providerfix_group) {
            this.groupProvider = new GeneralDBServiceGroup(this.pool, logger.getLogger());
        }
        
    }

    /**
     * getConnectionPool
     * 등록된 connection pool을 얻기 위해 사용한다.
     * @return connection pool
     */
    public ConnectionPool getConnectionPool(){
    	return this.pool;
    }

    /**
     * Sets adaptersetup unconditionally, including outside legacy mode where the constructor
     * already set it.
     */
    public void registLegacyAdapter(LegacyInfoAdapter adapter) {

        this.adapter = adapter;
        this.adaptersetup = 1;
        
    }
    
    /**
     * registCoreProvider 
     * core repository provider를 설정하기 위해 사용한다.
     * @param coreProvider  : core repository provider
     */
    public void registCoreProvider(RepositoryProvider coreProvider) {
        // Marks the core provider as fixed so a later registConnectionPool does not overwrite it.
        // Registering it does not satisfy the pool check in the getters.
        this.coreProvider = coreProvider;
        this.providerfix_core = true;
    }
    
    /**
     * registHierarchyProvider 
     * hierarchy repository provider를 설정하기 위해 사용한다.
     * @param hierarchyProvider  : hierarchy repository provider
     */
    public void registHierarchyProvider(RepositoryProvider hierarchyProvider) {
        this.hierarchyProvider = hierarchyProvider;
        this.providerfix_hierarchy = true;
    }
    
    /**
     * registGroupProvider 
     * group repository provider를 설정하기 위해 사용한다.
     * @param groupProvider  : group repository provider
     */
    public void registGroupProvider(RepositoryProviderGroup groupProvider) {
        this.groupProvider = groupProvider;
        this.providerfix_group = true;
    }
    
    /**
     * getLogSupporter 
     * LogSupporter 객체를 얻기 위해 사용한다. 
     * core RepositoryProvider를 사용하여 LogSupporter 객체를 생성한다.
     * @return LogSupporter 객체 
     */
    public LogSupporter getLogSupporter() {
        // No pool check here. Before registConnectionPool or registCoreProvider, coreProvider is
        // null and that null is passed on.
        return LogSupporter.getInstance(this.coreProvider);
    }

    /**
     * getAdminCommand 
     * ANSI RBAC의 Administrative Command 구성 요소를 구현한 AdminCommand 객체를 얻기 위해 사용한다. 
     * ansi_reference_level 설정에 해당하는 구현체를 반환하며, 해당하는 레벨이 없으면 null을 반환한다.
     * @return ANSI RBAC AdminCommand 객체
     */
    public AdminCommand getAdminCommand() {
     
        // Only registConnectionPool clears this check. The same guard opens every ANSI and group
        // getter.
        if(poolsetup == 0) {
            throw new RuntimeException("Connection Pool을 먼저 등록해야 합니다. registConnConnectionPool 메쏘드를 이용하세요.");
        }
        
        // All six layers are built on every call, whatever the level. Each later layer takes the
        // earlier ones as input, so this order must be kept.
        AdminCommand core = CoreACImpl.getInstance(this.coreProvider, logger);
        AdminCommand hierarchy = HierarchyACImpl.getInstance(core, this.hierarchyProvider, logger);
        AdminCommand coressd = CoreSSDACImpl.getInstance(core, this.coreProvider, logger);
        // The SSD hierarchy layer takes both the SSD core layer and the hierarchy layer, in that
        // order.
        AdminCommand hierssd = HierSSDACImpl.getInstance(coressd, hierarchy, this.hierarchyProvider, logger);
        AdminCommand coredsd = CoreDSDACImpl.getInstance(coressd, this.coreProvider, logger);
        // Here the DSD core layer comes before the SSD hierarchy layer. The ReviewFunction version
        // takes the same two layers in the reverse order.
        AdminCommand hierdsd = HierDSDACImpl.getInstance(coredsd, hierssd, this.hierarchyProvider, logger);
            
        // Levels match case-insensitively, so "CORE" returns the core layer.
        if (ansiReferenceLevel.compareToIgnoreCase("core") == 0) {
            return core;
        } else if (ansiReferenceLevel.compareToIgnoreCase("hierarchy") == 0 ) {
            return hierarchy;
        } else if (ansiReferenceLevel.compareToIgnoreCase("ssd_core") == 0) {
            return coressd;
        } else if (ansiReferenceLevel.compareToIgnoreCase("ssd_hierarchy") == 0) {
            return hierssd;
        } else if (ansiReferenceLevel.compareToIgnoreCase("dsd_core") == 0) {
            return coredsd;
        } else if (ansiReferenceLevel.compareToIgnoreCase("dsd_hierarchy") == 0) {
            return hierdsd;
        }
        // An unrecognised level gives null rather than an exception, so callers must check the
        // result.
        return null;
        
    }

    /**
     * getReviewFunction 
     * ANSI RBAC의 Review function 구성 요소를 구현한 ReviewFunction 객체를 얻기 위해 사용한다. 
     * ansi_reference_level 설정에 해당하는 구현체를 반환하며, 해당하는 레벨이 없으면 null을 반환한다.
     * @return ANSI RBAC ReviewFunction 객체
     */
    public ReviewFunction getReviewFunction() {
        
        if(poolsetup == 0) {
            throw new RuntimeException("Connection Pool을 먼저 등록해야 합니다. registConnConnectionPool 메쏘드를 이용하세요.");
        }
        
        ReviewFunction core = CoreRFImpl.getInstance(this.coreProvider, logger);
        ReviewFunction hierarchy = HierarchyRFImpl.getInstance(core, this.hierarchyProvider, logger);
        ReviewFunction coressd = CoreSSDRFImpl.getInstance(core, this.coreProvider, logger);
        ReviewFunction hierssd = HierSSDRFImpl.getInstance(coressd, hierarchy, this.hierarchyProvider, logger);
        ReviewFunction coredsd = CoreDSDRFImpl.getInstance(coressd, this.coreProvider, logger);
        // The SSD hierarchy layer comes first here, the reverse of HierDSDACImpl.
        ReviewFunction hierdsd = HierDSDRFImpl.getInstance(hierssd, coredsd, this.hierarchyProvider, logger);

        if (ansiReferenceLevel.compareToIgnoreCase("core") == 0) {
            return core;
        } else if (ansiReferenceLevel.compareToIgnoreCase("hierarchy") == 0 ) {
            return hierarchy;
        } else if (ansiReferenceLevel.compareToIgnoreCase("ssd_core") == 0) {
            return coressd;
        } else if (ansiReferenceLevel.compareToIgnoreCase("ssd_hierarchy") == 0) {
            return hierssd;
        } else if (ansiReferenceLevel.compareToIgnoreCase("dsd_core") == 0) {
            return coredsd;
        } else if (ansiReferenceLevel.compareToIgnoreCase("dsd_hierarchy") == 0) {
            return hierdsd;
        }
        return null;
        
    }

    /**
     * getAdvancedReviewFunction 
     * ANSI RBAC의 Advanced Review function 구성 요소를 구현한 AdvancedReviewFunction 객체를 얻기 위해 사용한다. 
     * ansi_reference_level 설정에 해당하는 구현체를 반환하며, 해당하는 레벨이 없으면 null을 반환한다.
     * @return ANSI RBAC AdvancedReviewFunction 객체
     */
    public AdvancedReviewFunction getAdvancedReviewFunction() {
        
        if(poolsetup == 0) {
            throw new RuntimeException("Connection Pool을 먼저 등록해야 합니다. registConnConnectionPool 메쏘드를 이용하세요.");
        }
        
        AdvancedReviewFunction core = CoreARFImpl.getInstance(this.coreProvider, logger);
        AdvancedReviewFunction hierarchy = HierarchyARFImpl.getInstance(core, this.hierarchyProvider, logger);
        AdvancedReviewFunction coressd = CoreSSDARFImpl.getInstance(core, this.coreProvider, logger);
        AdvancedReviewFunction hierssd = HierSSDARFImpl.getInstance(coressd, hierarchy, this.hierarchyProvider, logger);
        AdvancedReviewFunction coredsd = CoreDSDARFImpl.getInstance(coressd, this.coreProvider, logger);
        // This DSD hierarchy layer takes only the SSD hierarchy layer and the hierarchy provider.
        // coredsd above is returned only for "dsd_core".
        AdvancedReviewFunction hierdsd = HierDSDARFImpl.getInstance(hierssd, this.hierarchyProvider, logger);

        if (ansiReferenceLevel.compareToIgnoreCase("core") == 0) {
            return core;
        } else if (ansiReferenceLevel.compareToIgnoreCase("hierarchy") == 0 ) {
            return hierarchy;
        } else if (ansiReferenceLevel.compareToIgnoreCase("ssd_core") == 0) {
            return coressd;
        } else if (ansiReferenceLevel.compareToIgnoreCase("ssd_hierarchy") == 0) {
            return hierssd;
        } else if (ansiReferenceLevel.compareToIgnoreCase("dsd_core") == 0) {
            return coredsd;
        } else if (ansiReferenceLevel.compareToIgnoreCase("dsd_hierarchy") == 0) {
            return hierdsd;
        }
        return null;
        
    }
    
    /**
     * getSupportFunction 
     * ANSI RBAC의 Support function 구성 요소를 구현한 SupportFunction 객체를 얻기 위해 사용한다. 
     * ansi_reference_level 설정에 해당하는 구현체를 반환하며, 해당하는 레벨이 없으면 null을 반환한다.
     * @return ANSI RBAC SupportFunction 객체
     */
    public SupportFunction getSupportFunction() {
        
        if(poolsetup == 0) {
            throw new RuntimeException("Connection Pool을 먼저 등록해야 합니다. registConnConnectionPool 메쏘드를 이용하세요.");
        }
        
        SupportFunction core = CoreSFImpl.getInstance(this.coreProvider, logger);
        SupportFunction hierarchy = HierarchySFImpl.getInstance(core, this.hierarchyProvider, logger);
        SupportFunction coressd = CoreSSDSFImpl.getInstance(core, this.coreProvider, logger);
        SupportFunction hierssd = HierSSDSFImpl.getInstance(coressd, hierarchy, this.hierarchyProvider, logger);
        SupportFunction coredsd = CoreDSDSFImpl.getInstance(coressd, this.coreProvider, logger);
        // As with the advanced review function, the DSD hierarchy layer takes only hierssd.
        // coredsd is used only when the level is "dsd_core".
        SupportFunction hierdsd = HierDSDSFImpl.getInstance(hierssd, this.hierarchyProvider, logger);
        
        if (ansiReferenceLevel.compareToIgnoreCase("core") == 0) {
            return core;
        } else if (ansiReferenceLevel.compareToIgnoreCase("hierarchy") == 0 ) {
            return hierarchy;
        } else if (ansiReferenceLevel.compareToIgnoreCase("ssd_core") == 0) {
            return coressd;
        } else if (ansiReferenceLevel.compareToIgnoreCase("ssd_hierarchy") == 0) {
            return hierssd;
        } else if (ansiReferenceLevel.compareToIgnoreCase("dsd_core") == 0) {
            return coredsd;
        } else if (ansiReferenceLevel.compareToIgnoreCase("dsd_hierarchy") == 0) {
            return hierdsd;
        }
        return null;
        
    }
    
    /**
     * getGroupAdminCommand 
     * Group RBAC의 Group Administrative Command 구성 요소를 구현한 GroupAdminCommand 객체를 얻기 위해 사용한다. 
     * group_reference_level 설정(normal, violate)에 해당하는 구현체를 반환하며, 그 외에는 null을 반환한다.
     * @return GroupRBAC GroupAdminCommand 객체
     */
    public GroupAdminCommand getGroupAdminCommand() {
        
        if(poolsetup == 0) {
            throw new RuntimeException("Connection Pool 먼저 등록해야 합니다. registConnConnectionPool 메쏘드를 이용하세요.");
        }
        
        // The group level is independent of ansi_reference_level. "normal" always wraps the
        // hierarchy layer, even when the ANSI level is "core".
        if(groupReferenceLevel.compareToIgnoreCase("normal") == 0) {
            
            AdminCommand core = CoreACImpl.getInstance(this.coreProvider, logger);
            AdminCommand hierarchy = HierarchyACImpl.getInstance(core, this.hierarchyProvider, logger);
            return GroupACImpl.getInstance(hierarchy, this.groupProvider, logger);
            
        }else if(groupReferenceLevel.compareToIgnoreCase("violate") == 0) {
            
            AdminCommand core = CoreACImpl.getInstance(this.coreProvider, logger);
            AdminCommand hierarchy = HierarchyACImpl.getInstance(core, this.hierarchyProvider, logger);
            AdminCommand coressd = CoreSSDACImpl.getInstance(core, this.coreProvider, logger);
            AdminCommand hierssd = HierSSDACImpl.getInstance(coressd, hierarchy, this.hierarchyProvider, logger);
            AdminCommand coredsd = CoreDSDACImpl.getInstance(coressd, this.coreProvider, logger);
            AdminCommand hierdsd = HierDSDACImpl.getInstance(coredsd, hierssd, this.hierarchyProvider, logger);
            
            // "violate" wraps the full DSD hierarchy chain, built in the same order as
            // getAdminCommand.
            return ViolateGroupACImpl.getInstance(hierdsd, this.groupProvider, logger);
        
        } else {        

            // "legacy" and any other value end here with null. In legacy mode groupProvider is
            // also not built by registConnectionPool.
            return null;
        }
        
    }

    /**
     * getGroupReviewFunction 
     * Group RBAC의 Review Function 구성 요소를 구현한 GroupReviewFunction 객체를 얻기 위해 사용한다. 
     * group_reference_level 설정(normal, violate)에 해당하는 구현체를 반환하며, 그 외에는 null을 반환한다.
     * @return Group RBAC GroupReviewFunction 객체
     */
    public GroupReviewFunction getGroupReviewFunction() {
        
        if(poolsetup == 0) {
            throw new RuntimeException("Connection Pool 먼저 등록해야 합니다. registConnConnectionPool 메쏘드를 이용하세요.");
        }
        
        if(groupReferenceLevel.compareToIgnoreCase("normal") == 0) {
            
            ReviewFunction core = CoreRFImpl.getInstance(this.coreProvider, logger);
            ReviewFunction hierarchy = HierarchyRFImpl.getInstance(core, this.hierarchyProvider, logger);
            return GroupRFImpl.getInstance(hierarchy, this.groupProvider, logger);
            
        } else if(groupReferenceLevel.compareToIgnoreCase("violate") == 0) {
            
            ReviewFunction core = CoreRFImpl.getInstance(this.coreProvider, logger);
            ReviewFunction hierarchy = HierarchyRFImpl.getInstance(core, this.hierarchyProvider, logger);
            ReviewFunction coressd = CoreSSDRFImpl.getInstance(core, this.coreProvider, logger);
            ReviewFunction hierssd = HierSSDRFImpl.getInstance(coressd, hierarchy, this.hierarchyProvider, logger);
            ReviewFunction coredsd = CoreDSDRFImpl.getInstance(coressd, this.coreProvider, logger);
            ReviewFunction hierdsd = HierDSDRFImpl.getInstance(hierssd, coredsd, this.hierarchyProvider, logger);
            
            // Wraps the DSD hierarchy layer, built with the same argument order as in
            // getReviewFunction.
            return ViolateGroupRFImpl.getInstance(hierdsd, this.groupProvider, logger);
            
        }else {        
            
            return null;
        }

    }

    /**
     * getGroupAdvReviewFunction 
     * Group RBAC의 Advanced Review Function 구성 요소를 구현한 GroupAdvReviewFunction 객체를 얻기 위해 사용한다. 
     * group_reference_level 설정(normal, violate)에 해당하는 구현체를 반환하며, 그 외에는 null을 반환한다.
     * @return Group RBAC GroupAdvReviewFunction 객체
     */
    public GroupAdvReviewFunction getGroupAdvReviewFunction() {
        
        if(poolsetup == 0) {
            throw new RuntimeException("Connection Pool 먼저 등록해야 합니다. registConnConnectionPool 메쏘드를 이용하세요.");
        }
        
        if(groupReferenceLevel.compareToIgnoreCase("normal") == 0) {
            
            AdvancedReviewFunction core = CoreARFImpl.getInstance(this.coreProvider, logger);
            AdvancedReviewFunction hierarchy = HierarchyARFImpl.getInstance(core, this.hierarchyProvider, logger);
            return GroupARFImpl.getInstance(hierarchy, this.groupProvider, logger);
            
        } else if(groupReferenceLevel.compareToIgnoreCase("violate") == 0) {
            AdvancedReviewFunction core = CoreARFImpl.getInstance(this.coreProvider, logger);
            AdvancedReviewFunction hierarchy = HierarchyARFImpl.getInstance(core, this.hierarchyProvider, logger);
            AdvancedReviewFunction coressd = CoreSSDARFImpl.getInstance(core, this.coreProvider, logger);
            AdvancedReviewFunction hierssd = HierSSDARFImpl.getInstance(coressd, hierarchy, this.hierarchyProvider, logger);
            // The violate chain here builds no DSD core layer. The DSD hierarchy layer is made
            // from hierssd alone.
            AdvancedReviewFunction hierdsd = HierDSDARFImpl.getInstance(hierssd, this.hierarchyProvider, logger);
                
            return ViolateGroupARFImpl.getInstance(hierdsd, this.groupProvider, logger);
        
        } else {        
            
            return null;
        }

    }

    /**
     * getGroupSupportFunction 
     * Group RBAC의 Support Function 구성 요소를 구현한 GroupSupportFunction 객체를 얻기 위해 사용한다. 
     * group_reference_level 설정(normal, violate)에 해당하는 구현체를 반환하며, 그 외에는 null을 반환한다.
     * @return Group RBAC GroupSupportFunction 객체
     */
    public GroupSupportFunction getGroupSupportFunction() {
        
        if(poolsetup == 0) {
            throw new RuntimeException("Connection Pool 먼저 등록해야 합니다. registConnConnectionPool 메쏘드를 이용하세요.");
        }
        
        if(groupReferenceLevel.compareToIgnoreCase("normal") == 0) {
            
            SupportFunction core = CoreSFImpl.getInstance(this.coreProvider, logger);
            SupportFunction hierarchy = HierarchySFImpl.getInstance(core, this.hierarchyProvider, logger);
            return GroupSFImpl.getInstance(hierarchy, this.groupProvider, logger);
            
        } else if(groupReferenceLevel.compareToIgnoreCase("violate") == 0) {
            SupportFunction core = CoreSFImpl.getInstance(this.coreProvider, logger);
            SupportFunction hierarchy = HierarchySFImpl.getInstance(core, this.hierarchyProvider, logger);
            SupportFunction coressd = CoreSSDSFImpl.getInstance(core, this.coreProvider, logger);
            SupportFunction hierssd = HierSSDSFImpl.getInstance(coressd, hierarchy, this.hierarchyProvider, logger);
            // Like the advanced review chain, the violate support chain goes from hierssd to the
            // DSD hierarchy layer with no DSD core layer.
            SupportFunction hierdsd = HierDSDSFImpl.getInstance(hierssd, this.hierarchyProvider, logger);
            
            return ViolateGroupSFImpl.getInstance(hierdsd, this.groupProvider, logger);
        
        } else {        
            
            return null;
            
        }

    }
    
    /**
     * getHierarchyRepositoryProvider 
     * hierarchy RBAC의 RepositoryProvider 객체를 얻기 위해 사용한다. 
     * @return hierarchy RepositoryProvider 객체
     */
    public RepositoryProvider getHierarchyRepositoryProvider() {
        // Null until registConnectionPool or registHierarchyProvider has run. No pool check is
        // made.
        return this.hierarchyProvider;
    }

    /**
     * getCoreRepositoryProvider 
     * core RBAC의 RepositoryProvider 객체를 얻기 위해 사용한다. 
     * @return core RepositoryProvider 객체
     */
    public RepositoryProvider getCoreRepositoryProvider() {
        return this.coreProvider;
    }

    /**
     * getRepositoryProviderGroup 
     * group RBAC의 RepositoryProvider 객체를 얻기 위해 사용한다. 
     * @return group RepositoryProvider 객체
     */
    public RepositoryProviderGroup getRepositoryProviderGroup() {
        // Stays null in legacy mode unless registGroupProvider was called, because
        // registConnectionPool then builds legacyProvider instead.
        return this.groupProvider;
    }
    
}
