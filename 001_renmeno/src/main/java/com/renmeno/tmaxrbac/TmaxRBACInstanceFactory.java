/*
 * Builds the role-based access control function objects (admin commands, review, advanced review
 * and support functions, plus group variants) by stacking layered implementations and returning
 * the layer that the configured reference level names. getFactory optionally sets up the cache
 * manager, then the constructor reads the ANSI and group reference levels from Configure.
 * registConnectionPool creates a default repository provider for each of core, hierarchy and
 * group, or a legacy provider, skipping any slot already filled by a regist*Provider call. Each
 * get*Function getter first checks that a pool was registered, then wires its layers over those
 * providers. Level strings are matched case-insensitively.
 */
package com.renmeno.tmaxrbac;

import com.renmeno.ansirbac.AdminCommand;
import com.renmeno.ansirbac.AdvancedReviewFunction;
import com.renmeno.ansirbac.LogSupporter;
import com.renmeno.ansirbac.LogWrapper;
import com.renmeno.ansirbac.RbacConstants;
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
import com.renmeno.tmaxrbac.cache.CachePolicy;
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

public class TmaxRBACInstanceFactory{

	/**
	 * Taken from LogWrapper.getInstance() and given the caller's Log in the constructor; the
	 * wrapper is passed into every layer, while providers receive the raw Log via
	 * logger.getLogger().
	 */
	private LogWrapper logger;
	private ConnectionPool pool;
	/**
	 * Set to true by the matching regist*Provider method; registConnectionPool reads these flags
	 * so it does not overwrite a provider the caller supplied.
	 */
	private boolean providerfix_core = false;
	private boolean providerfix_hierarchy = false;
	private boolean providerfix_group = false;
	/**
	 * Stays 0 until registConnectionPool runs; the eight function getters throw a RuntimeException
	 * while it is 0.
	 */
	private int poolsetup = 0;
	/**
	 * Set to 1 in the constructor for any non-legacy group level, so only legacy mode waits for
	 * registLegacyAdapter to set it.
	 */
	private int adaptersetup = 0;
	
	/**
	 * Filled by registConnectionPool or registCoreProvider; null before either runs, and
	 * getLogSupporter hands it out without a pool check.
	 */
	private RepositoryProvider coreProvider;
	private RepositoryProvider hierarchyProvider;
	private RepositoryProviderGroup groupProvider;
	private RepositoryProviderLegacy legacyProvider;
	private LegacyInfoAdapter adapter;

	/**
	 * Static, so the values are shared by every factory instance and each new factory overwrites
	 * them for all existing ones.
	 */
	private static String ansiReferenceLevel  = Configure.getProperty("ansi_reference_level");
	private static String groupReferenceLevel  = Configure.getProperty("group_reference_level");
	
	private TmaxRBACInstanceFactory(Log logger){
		// Re-read here because the static initializer runs before getFactory(Log, InputStream)
		// calls Configure.setConfigure; without this the stream's levels would be ignored.
		ansiReferenceLevel = Configure.getProperty("ansi_reference_level");
		groupReferenceLevel = Configure.getProperty("group_reference_level");
		this.logger = LogWrapper.getInstance();
		this.logger.setLogger(logger);
		// A missing group_reference_level property makes this call throw NullPointerException, so
		// the property is required for construction.
		if(groupReferenceLevel.compareToIgnoreCase("legacy") != 0){
			adaptersetup = 1;
		} 
	}

	/**
	 * Uses the configuration already loaded in Configure; it installs the cache manager only when
	 * the cache setting is EHCACHE in any letter case.
	 */
	public static TmaxRBACInstanceFactory getFactory(Log logger){
			
		if(Configure.getCache()!=null && Configure.getCache().compareToIgnoreCase("EHCACHE") == 0){
			String cacheconfigurepath = Configure.getCacheConfigurePath();
			// An absent path or the word none (any case) falls back to the no-argument setManager;
			// for example cache=ehcache with path=None calls setManager().
			if(cacheconfigurepath != null && cacheconfigurepath.compareToIgnoreCase("none") != 0 ){
				CachePolicy.setManager(cacheconfigurepath);
			}else{
				CachePolicy.setManager();
			}
		}
				
		return new TmaxRBACInstanceFactory(logger);
	}

	public static TmaxRBACInstanceFactory getFactory(Log logger, InputStream input){
		// Loaded first so the cache check below and the constructor both see the stream's settings
		// rather than the earlier ones.
		Configure.setConfigure(input);

		if(Configure.getCache()!=null && Configure.getCache().compareToIgnoreCase("EHCACHE") == 0){
			String cacheconfigurepath = Configure.getCacheConfigurePath();
			if(cacheconfigurepath != null && cacheconfigurepath.compareToIgnoreCase("none") != 0 ){
				CachePolicy.setManager(cacheconfigurepath);
			}else{
				CachePolicy.setManager();
			}
		}

		return new TmaxRBACInstanceFactory(logger);
	}
	
	/**
	 * May be called more than once: each call rebuilds the default providers over the new pool,
	 * while providers fixed by regist*Provider are kept.
	 */
	public void registConnectionPool(ConnectionPool pool){
		this.pool = pool;
		poolsetup = 1;
		
		// 65281: core provider, 65282: hierarchy provider
		if(providerfix_core == false){
			if(Configure.getCache() != null && Configure.getCache().compareToIgnoreCase("EHCACHE") == 0){
				// With EHCACHE the plain database service is built first and handed to
				// EHCachedDBService as its backing service; otherwise the plain service is used
				// directly.
				RepositoryProvider service = new GeneralDBService(RbacConstants.Core, pool, logger.getLogger());
				coreProvider = new EHCachedDBService(RbacConstants.Core, pool, logger.getLogger(), service);
			} else {
				coreProvider = new GeneralDBService(RbacConstants.Core, pool, logger.getLogger());
			}			
		}
	
		if(providerfix_hierarchy == false){
			if(Configure.getCache() != null && Configure.getCache().compareToIgnoreCase("EHCACHE") == 0){
				RepositoryProvider service = new GeneralDBService(RbacConstants.Hierarchy, pool,logger.getLogger());
				hierarchyProvider = new EHCachedDBService(RbacConstants.Hierarchy, pool, logger.getLogger(), service);			
			} else {
				hierarchyProvider = new GeneralDBService(RbacConstants.Hierarchy, pool,logger.getLogger());	
			}			
		}

		// Legacy mode builds only the legacy provider and leaves groupProvider as it was, null
		// unless one was registered; the group getters reject the legacy level, so they throw in
		// this mode.
		if(groupReferenceLevel.compareToIgnoreCase("legacy") == 0 ){
			legacyProvider = new GeneralDBServiceLegacy(pool,logger.getLogger());			
		} else if (providerfix_group == true){
			// keep the registered group provider
		} else if (Configure.getCache() != null && Configure.getCache().compareToIgnoreCase("EHCACHE") == 0){
			RepositoryProviderGroup service = new GeneralDBServiceGroup(pool,logger.getLogger());
			groupProvider = new EHCachedDBServiceGroup(pool,logger.getLogger(), service);
		} else {
			groupProvider = new GeneralDBServiceGroup(pool,logger.getLogger());
		}
		
	}
	
	public ConnectionPool getConnectionPool() {
		return pool;
	}

	/**
	 * Sets adaptersetup to 1 whatever the group level is.
	 */
	public void registLegacyAdapter(LegacyInfoAdapter adapter){
		this.adapter = adapter;
		adaptersetup = 1;
	}
	
	/**
	 * Works in either order relative to registConnectionPool: called after it, it replaces the
	 * default directly; called before, the flag stops the default from being built over it.
	 */
	public void registCoreProvider(RepositoryProvider provider){
		coreProvider = provider;
		providerfix_core = true;
	}

	public void registHierarchyProvider(RepositoryProvider provider){
		hierarchyProvider = provider;
		providerfix_hierarchy = true;
	}

	public void registGroupProvider(RepositoryProviderGroup provider){
		groupProvider = provider;
		providerfix_group = true;
	}

	/**
	 * No pool check here, so before a pool or core provider is registered the supporter is built
	 * with a null provider.
	 */
	public LogSupporter getLogSupporter(){
			return LogSupporter.getInstance(coreProvider);
	}
	
	/**
	 * All six layers are built on every call regardless of the level, then one is returned. core
	 * is the base; hierarchy wraps core; coressd wraps core; hierssd combines coressd with
	 * hierarchy; coredsd wraps coressd; hierdsd combines coredsd with hierssd. For example
	 * ansi_reference_level=SSD_Hierarchy returns hierssd. An unrecognised level throws a
	 * RuntimeException naming the value, and a null level throws NullPointerException.
	 */
	public AdminCommand getAdminCommand(){
		
		if(poolsetup == 0){
			throw new RuntimeException("Regist Connection Pool instance. Use registConnConnectionPool.");
		}

		AdminCommand core = CoreACImpl.getInstance(coreProvider,logger);
		AdminCommand hierarchy = HierarchyACImpl.getInstance(core,hierarchyProvider,logger);
		AdminCommand coressd = CoreSSDACImpl.getInstance(core, coreProvider, logger);
		// The hierarchy provider goes to the hierarchical layers; the core provider goes to the
		// core SSD and DSD layers.
		AdminCommand hierssd = HierSSDACImpl.getInstance(coressd, hierarchy, hierarchyProvider, logger); 
		AdminCommand coredsd = CoreDSDACImpl.getInstance(coressd, coreProvider, logger);
		AdminCommand hierdsd = HierDSDACImpl.getInstance(coredsd, hierssd, hierarchyProvider, logger);
		
		if(ansiReferenceLevel.compareToIgnoreCase("core") == 0 ){
			return core;
		}else if(ansiReferenceLevel.compareToIgnoreCase("hierarchy") == 0 ){
			return hierarchy;
		}else if(ansiReferenceLevel.compareToIgnoreCase("ssd_core") == 0 ){
			return coressd;
		}else if(ansiReferenceLevel.compareToIgnoreCase("ssd_hierarchy") == 0 ){
			return hierssd;
		}else if(ansiReferenceLevel.compareToIgnoreCase("dsd_core") == 0 ){
			return coredsd;
		}else if(ansiReferenceLevel.compareToIgnoreCase("dsd_hierarchy") == 0 ){
			return hierdsd;
		}else{
			throw new RuntimeException("Invalid Parameter : " + ansiReferenceLevel);
		}
	}
	
	/**
	 * Same six-layer stack and level selection as getAdminCommand, built from the review-function
	 * implementations.
	 */
	public ReviewFunction getReviewFunction(){
		if(poolsetup == 0){
			throw new RuntimeException("Regist Connection Pool instance. Use registConnConnectionPool.");
		}

		ReviewFunction core = CoreRFImpl.getInstance(coreProvider,logger);
		ReviewFunction hierarchy =	HierarchyRFImpl.getInstance(core,hierarchyProvider,logger);
		ReviewFunction coressd = CoreSSDRFImpl.getInstance(core, coreProvider, logger);
		ReviewFunction hierssd = HierSSDRFImpl.getInstance(coressd, hierarchy, hierarchyProvider, logger);
		ReviewFunction coredsd = CoreDSDRFImpl.getInstance(coressd, coreProvider, logger);
		// The argument order here is hierssd then coredsd, the reverse of HierDSDACImpl's call, so
		// each implementation's own signature must be matched when editing.
		ReviewFunction hierdsd = HierDSDRFImpl.getInstance(hierssd, coredsd, hierarchyProvider, logger);

		if(ansiReferenceLevel.compareToIgnoreCase("core") == 0 ){
			return core;
		}else if(ansiReferenceLevel.compareToIgnoreCase("hierarchy") == 0 ){
			return hierarchy;
		}else if(ansiReferenceLevel.compareToIgnoreCase("ssd_core") == 0 ){
			return coressd;
		}else if(ansiReferenceLevel.compareToIgnoreCase("ssd_hierarchy") == 0 ){
			return hierssd;
		}else if(ansiReferenceLevel.compareToIgnoreCase("dsd_core") == 0 ){
			return coredsd;
		}else if(ansiReferenceLevel.compareToIgnoreCase("dsd_hierarchy") == 0 ){
			return hierdsd;
		}else{
			throw new RuntimeException("Invalid Parameter : " + ansiReferenceLevel);
		}
	}

	/**
	 * Same level selection as the other ANSI getters, built from the advanced review
	 * implementations.
	 */
	public AdvancedReviewFunction getAdvancedReviewFunction(){
		if(poolsetup == 0){
			throw new RuntimeException("Regist Connection Pool instance. Use registConnConnectionPool.");
		}

		AdvancedReviewFunction core = CoreARFImpl.getInstance(coreProvider,logger);
		AdvancedReviewFunction hierarchy =	HierarchyARFImpl.getInstance(core,hierarchyProvider,logger);
		AdvancedReviewFunction coressd = CoreSSDARFImpl.getInstance(core, coreProvider, logger);
		AdvancedReviewFunction hierssd = HierSSDARFImpl.getInstance(coressd, hierarchy, hierarchyProvider, logger);
		AdvancedReviewFunction coredsd = CoreDSDARFImpl.getInstance(coressd, coreProvider, logger);
		// This top layer takes only hierssd and the hierarchy provider, so coredsd is not part of
		// the dsd_hierarchy stack here.
		AdvancedReviewFunction hierdsd = HierDSDARFImpl.getInstance(hierssd, hierarchyProvider, logger);

		if(ansiReferenceLevel.compareToIgnoreCase("core") == 0 ){
			return core;
		}else if(ansiReferenceLevel.compareToIgnoreCase("hierarchy") == 0 ){
			return hierarchy;
		}else if(ansiReferenceLevel.compareToIgnoreCase("ssd_core") == 0 ){
			return coressd;
		}else if(ansiReferenceLevel.compareToIgnoreCase("ssd_hierarchy") == 0 ){
			return hierssd;
		}else if(ansiReferenceLevel.compareToIgnoreCase("dsd_core") == 0 ){
			return coredsd;
		}else if(ansiReferenceLevel.compareToIgnoreCase("dsd_hierarchy") == 0 ){
			return hierdsd;
		}else{
			throw new RuntimeException("Invalid Parameter : " + ansiReferenceLevel);			
		}			

	}

	/**
	 * Same level selection, built from the support-function implementations; as with advanced
	 * review, the hierarchical DSD layer sits only on hierssd.
	 */
	public SupportFunction getSupportFunction(){
		if(poolsetup == 0){
			throw new RuntimeException("Regist Connection Pool instance. Use registConnConnectionPool.");
		}

		SupportFunction core = CoreSFImpl.getInstance(coreProvider,logger);
		SupportFunction hierarchy =	HierarchySFImpl.getInstance(core,hierarchyProvider,logger);

		SupportFunction coressd =	CoreSSDSFImpl.getInstance(core,coreProvider, logger);
		SupportFunction hierssd = HierSSDSFImpl.getInstance(coressd, hierarchy, hierarchyProvider, logger);

		SupportFunction coredsd = CoreDSDSFImpl.getInstance(coressd, coreProvider, logger);
		SupportFunction hierdsd = HierDSDSFImpl.getInstance(hierssd, hierarchyProvider, logger);

		if(ansiReferenceLevel.compareToIgnoreCase("core") == 0 ){
			return core;
		}else if(ansiReferenceLevel.compareToIgnoreCase("hierarchy") == 0 ){
			return hierarchy;
		}else if(ansiReferenceLevel.compareToIgnoreCase("ssd_core") == 0 ){
			return coressd;
		}else if(ansiReferenceLevel.compareToIgnoreCase("ssd_hierarchy") == 0 ){
			return hierssd;
		}else if(ansiReferenceLevel.compareToIgnoreCase("dsd_core") == 0 ){
			return coredsd;
		}else if(ansiReferenceLevel.compareToIgnoreCase("dsd_hierarchy") == 0 ){
			return hierdsd;
		}else{
			throw new RuntimeException("Invalid Parameter : " + ansiReferenceLevel);
		}
	}

	/**
	 * Chooses the stack from group_reference_level rather than the ANSI level: normal puts the
	 * group layer on core plus hierarchy; violate puts it on the full hierarchical DSD stack. Any
	 * other value, including legacy, throws.
	 */
	public GroupAdminCommand getGroupAdminCommand(){
		AdminCommand hierarchy;
		AdminCommand coressd;
		AdminCommand hierssd;
		AdminCommand core;
		AdminCommand coredsd;
		GroupAdminCommand gac = null;

		if(poolsetup == 0){
			throw new RuntimeException("Regist Connection Pool instance. Use registConnConnectionPool.");
		}

		// The group layer is always handed the hierarchy-level layer (or the DSD one built on it),
		// never the bare core layer.
		if(groupReferenceLevel.compareToIgnoreCase("normal") == 0 ){

			core = CoreACImpl.getInstance(coreProvider,logger);
			hierarchy = HierarchyACImpl.getInstance(core,hierarchyProvider,logger);			
			gac = GroupACImpl.getInstance(hierarchy, groupProvider, logger);
			
		}else if(groupReferenceLevel.compareToIgnoreCase("violate") == 0 ){
			
			core = CoreACImpl.getInstance(coreProvider,logger);				
			hierarchy = HierarchyACImpl.getInstance(core,hierarchyProvider,logger);

			coressd = CoreSSDACImpl.getInstance(core, coreProvider, logger);
			hierssd = HierSSDACImpl.getInstance(coressd, hierarchy, hierarchyProvider, logger); 
			
			coredsd = CoreDSDACImpl.getInstance(coressd, coreProvider, logger);
			// Built exactly as in getAdminCommand's dsd_hierarchy path, so both getters give the
			// group layer the same layer wiring beneath it.
			AdminCommand hierdsd = HierDSDACImpl.getInstance(coredsd, hierssd, hierarchyProvider, logger);
			
			gac = ViolateGroupACImpl.getInstance(hierdsd, groupProvider, logger);

		}else{
			
			throw new RuntimeException("Invalid Parameter : " + groupReferenceLevel);
			
		}
		
		return gac;
		
	}

	/**
	 * Mirrors getGroupAdminCommand with the review-function implementations; the violate branch
	 * builds the full six-layer review stack before adding the group layer.
	 */
	public GroupReviewFunction getGroupReviewFunction(){
		ReviewFunction coressd;
		ReviewFunction hierssd;
		ReviewFunction core;
		ReviewFunction coredsd;
		ReviewFunction hierdsd;
		ReviewFunction hierarchy;
		GroupReviewFunction grf = null;

		if(poolsetup == 0){
			throw new RuntimeException("Regist Connection Pool instance. Use registConnConnectionPool.");
		}

		if(groupReferenceLevel.compareToIgnoreCase("normal") == 0 ){
			
			core = CoreRFImpl.getInstance(coreProvider,logger);
			hierarchy = HierarchyRFImpl.getInstance(core,hierarchyProvider,logger);
			grf = GroupRFImpl.getInstance(hierarchy, groupProvider, logger);
			
		}else if(groupReferenceLevel.compareToIgnoreCase("violate") == 0 ){
			
			core = CoreRFImpl.getInstance(coreProvider,logger);						
			hierarchy = HierarchyRFImpl.getInstance(core,hierarchyProvider,logger);

			coressd = CoreSSDRFImpl.getInstance(core, coreProvider, logger);
			hierssd = HierSSDRFImpl.getInstance(coressd, hierarchy, hierarchyProvider, logger);
			
			coredsd = CoreDSDRFImpl.getInstance(coressd, coreProvider, logger);
			// Same argument order as in getReviewFunction: hierssd first, then coredsd.
			hierdsd = HierDSDRFImpl.getInstance(hierssd, coredsd, hierarchyProvider, logger);
			
			grf = ViolateGroupRFImpl.getInstance(hierdsd, groupProvider, logger);
			
		}else{
			
			throw new RuntimeException("Invalid Parameter : " + groupReferenceLevel);
			
		}
		
		return grf;	
	}

	/**
	 * Mirrors the other group getters, but the violate branch skips the core DSD layer because
	 * HierDSDARFImpl takes hierssd directly.
	 */
	public GroupAdvReviewFunction getGroupAdvReviewFunction(){

		AdvancedReviewFunction coressd;
		AdvancedReviewFunction hierssd;
		AdvancedReviewFunction core;
		AdvancedReviewFunction hierarchy;
		AdvancedReviewFunction hierdsd;
		GroupAdvReviewFunction gaf = null;

		if(poolsetup == 0){
			throw new RuntimeException("Regist Connection Pool instance. Use registConnConnectionPool.");
		}

		if(groupReferenceLevel.compareToIgnoreCase("normal") == 0 ){
			
			core = CoreARFImpl.getInstance(coreProvider,logger);
			hierarchy = HierarchyARFImpl.getInstance(core,hierarchyProvider,logger);
			gaf = GroupARFImpl.getInstance(hierarchy, groupProvider, logger);
			
		}else if(groupReferenceLevel.compareToIgnoreCase("violate") == 0 ){
			
			core = CoreARFImpl.getInstance(coreProvider,logger);						
			hierarchy = HierarchyARFImpl.getInstance(core,hierarchyProvider,logger);

			coressd = CoreSSDARFImpl.getInstance(core, coreProvider, logger);
			hierssd = HierSSDARFImpl.getInstance(coressd, hierarchy, hierarchyProvider, logger);
			
			hierdsd = HierDSDARFImpl.getInstance(hierssd, hierarchyProvider, logger);

			gaf = ViolateGroupARFImpl.getInstance(hierdsd, groupProvider, logger);
			
		}else{
			
			throw new RuntimeException("Invalid Parameter : " + groupReferenceLevel);
		}
		
		return gaf;	
	}

	/**
	 * Mirrors getGroupAdvReviewFunction: in violate mode the hierarchical DSD support layer is
	 * built straight on hierssd with no core DSD layer.
	 */
	public GroupSupportFunction getGroupSupportFunction(){

		SupportFunction coressd;
		SupportFunction hierssd;
		SupportFunction core;
		SupportFunction hierarchy;
		SupportFunction hierdsd;
		GroupSupportFunction gsf = null;

		if(poolsetup == 0){
			throw new RuntimeException("Regist Connection Pool instance. Use registConnConnectionPool.");
		}

		if(groupReferenceLevel.compareToIgnoreCase("normal") == 0 ){
			
			core = CoreSFImpl.getInstance(coreProvider,logger);
			hierarchy = HierarchySFImpl.getInstance(core,hierarchyProvider,logger);
			gsf = GroupSFImpl.getInstance(hierarchy, groupProvider, logger);
			
		}else if(groupReferenceLevel.compareToIgnoreCase("violate") == 0 ){
			
			core = CoreSFImpl.getInstance(coreProvider,logger);						
			hierarchy = HierarchySFImpl.getInstance(core,hierarchyProvider,logger);

			coressd = CoreSSDSFImpl.getInstance(core, coreProvider, logger);
			hierssd = HierSSDSFImpl.getInstance(coressd, hierarchy, hierarchyProvider, logger);
			
			hierdsd = HierDSDSFImpl.getInstance(hierssd, hierarchyProvider, logger);
		
			gsf = ViolateGroupSFImpl.getInstance(hierdsd, groupProvider, logger);
			
		}else{
			
			throw new RuntimeException("Invalid Parameter : " + groupReferenceLevel);
			
		}
		
		return gsf;	
	}

	/**
	 * Null until registConnectionPool or registHierarchyProvider has run.
	 */
	public RepositoryProvider getHierarchyRepositoryProvider(){
		return hierarchyProvider;
	}
	
	public RepositoryProvider getCoreRepositoryProvider(){
		return coreProvider;
	}
	
	/**
	 * Null in legacy mode unless a group provider was registered, since the legacy branch never
	 * builds one.
	 */
	public RepositoryProviderGroup getRepositoryProviderGroup(){
		return groupProvider;
	}

	/**
	 * Set only when registConnectionPool runs with the legacy group level; null otherwise.
	 */
	public RepositoryProviderLegacy getRepositoryProviderLegacy(){
		return legacyProvider;
	}

}
