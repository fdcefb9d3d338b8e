/*
 * Exposes Ehcache caches to the service framework as ICache objects looked up by name. On
 * activation it looks for CacheConfig.xml under the configuration root, starts the Ehcache
 * singleton manager from that file and wraps every cache the file defines. addCache builds further
 * caches from the default settings overlaid by caller properties, adds them to the same manager
 * and registers their wrappers. getCache reads the shared name registry, and addCache relies on
 * the config path that activate records.
 */
package com.garvanix.ehcache.provider;

import com.garvanix.common.annotations.es.ESRef;
import com.garvanix.common.annotations.es.EasyService;
import com.garvanix.common.annotations.es.Property;
import com.garvanix.common.cache.CacheException;
import com.garvanix.common.cache.ICache;
import com.garvanix.common.cache.ICacheProvider;
import com.garvanix.common.conf.IEasyServiceConfAdmin;
import com.garvanix.common.log.ILog;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;

import org.osgi.service.component.ComponentContext;

@EasyService(properties = {@Property(name="id", value="EhcacheProvider")})
public class EhcacheProvider implements ICacheProvider {
	
	// Setting names used as keys in addCache's property map; every one except CONFIG_NAME has a
	// default in defaultConfig.
	public static final String CONFIG_NAME                                   = "name";                                    // specify the specific props
	public static final String CONFIG_MAXELEMENTS_IN_MEMORY                  = "maxElementsInMemory";
	public static final String CONFIG_MAXELEMENTS_ON_DISK                    = "maxElementsOnDisk";
	public static final String CONFIG_ETERNAL                                = "eternal";
	public static final String CONFIG_OVER_FLOW_TO_DISK                      = "overflowToDisk";
	public static final String CONFIG_TIME_TO_IDLE_SECONDS                   = "timeToIdleSeconds";
	public static final String CONFIG_TIME_TO_LIVE_SECONDS                   = "timeToLiveSeconds";
	public static final String CONFIG_DISK_PERSISTENT                        = "diskPersistent";
	public static final String CONFIG_DISK_EXPIRY_THREAD_INTERVAL_SECONDS    = "diskExpiryThreadIntervalSeconds";
	public static final String CONFIG_DISK_SPOOL_BUFFER_SIZE_MB              = "diskSpoolBufferSizeMB";
	public static final String CONFIG_DISK_ACCESS_STRIPE                     = "diskAccessStripes";
	public static final String CONFIG_MEMORYSTORE_EVICTION_POLICY            = "memoryStoreEvictionPolicy";
	public static final String CONFIG_CLEAR_ON_FLUSH                         = "clearOnFlush";                            // specific props end
	// Public and mutable; addCache copies it into a fresh map before overlaying caller properties,
	// so a call never changes it, but any code writing to it changes the defaults of later caches.
	public static final Map<String,String> defaultConfig = new HashMap<>();                                               // default config
	@ESRef
	ILog log;
	static{
		// Values are kept as strings because addCache merges them with caller-supplied strings
		// before parsing.
		defaultConfig.put(CONFIG_MAXELEMENTS_IN_MEMORY,                  "10000");
		defaultConfig.put(CONFIG_MAXELEMENTS_ON_DISK,                    "0");
		defaultConfig.put(CONFIG_ETERNAL,                                "false");
		defaultConfig.put(CONFIG_OVER_FLOW_TO_DISK,                      "false");
		defaultConfig.put(CONFIG_TIME_TO_IDLE_SECONDS,                   "0");
		defaultConfig.put(CONFIG_TIME_TO_LIVE_SECONDS,                   "0");
		defaultConfig.put(CONFIG_DISK_PERSISTENT,                        "false");
		defaultConfig.put(CONFIG_DISK_EXPIRY_THREAD_INTERVAL_SECONDS,    "120");
		defaultConfig.put(CONFIG_DISK_SPOOL_BUFFER_SIZE_MB,              "30");
		defaultConfig.put(CONFIG_DISK_ACCESS_STRIPE,                     "1");
		defaultConfig.put(CONFIG_MEMORYSTORE_EVICTION_POLICY,            "LRU");
		defaultConfig.put(CONFIG_CLEAR_ON_FLUSH,                         "true");
	}
	@ESRef
	protected IEasyServiceConfAdmin confAdmin;

	// Resolved against confAdmin's configuration root in activate; if the file is absent, no
	// caches are preloaded.
	private static String CACHE_USER_CONFIGFILE = "CacheConfig.xml";              // user define the cache config file 
	// Logged at info level, followed by the absolute path of the missing file.
	private static String ERROR_FILE_NOT_EXIST = "缓存配置文件不存在！";
	
	// Static, so the name registry is shared by every provider instance and outlives deactivation;
	// each of its reads and writes is synchronized.
	private static Map<String, ICache> NameToCache = Collections.synchronizedMap(new HashMap<String, ICache>());  // cache name to wrapped cache
	
	public static String CONFIG_PATH = "config_path";
	
	// Absolute path of the config file, set only by activate when the file exists; otherwise it
	// stays null, and addCache passes it to CacheManager.create either way.
	private String configFilePath = null;

	public EhcacheProvider() {
	}

	// Called by the component framework; confAdmin and log are dereferenced here, so both must
	// already be injected.
	protected void activate(ComponentContext ctx) {
		File confRoot = this.confAdmin.getConfRoot();      // conf root path
		File configFile = new File(confRoot.getAbsolutePath(),CACHE_USER_CONFIGFILE);
		// A missing file is not an error: activation finishes with no preloaded caches and
		// configFilePath left null.
		if (!configFile.exists()){
			log.info(ERROR_FILE_NOT_EXIST+configFile.getAbsolutePath());
			return;
		}else{
			configFilePath = configFile.getAbsolutePath();
			// configFilePath must be set first, because loadConfigFileCache reads it.
			loadConfigFileCache(); // register the caches defined in the config file
			log.info("EHCacheProvider 启动成功！配置文件："+configFilePath);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.garvanix.common.cache.ICacheProvider#addCache(java.lang.String, java.util.Map)
	 */
	@Override
	public synchronized ICache addCache(String name,
			Map properties) throws CacheException {
		// Names are unique across preloaded and added caches; the method is synchronized, so
		// concurrent calls on the provider with one name can't both pass the check.
		if(NameToCache.containsKey(name)){
			throw new CacheException("The cache name:"+name+" is already exist!please change another one!");	
		}
		// Starts from a copy of the defaults and overlays the caller's entries, so caller values
		// win; for example, properties {maxElementsInMemory=100} give a config with 100 in memory
		// and every other setting, such as LRU eviction, at its default.
		Map<String,String> config = new HashMap<String,String>();
		config.putAll(EhcacheProvider.defaultConfig);
		config.putAll(properties);

		// Numeric settings go through Integer.valueOf, so a non-numeric value throws
		// NumberFormatException before anything is registered; booleans are true only for the
		// exact string "true", so "TRUE" counts as false.
		Cache aCache = new Cache(new CacheConfiguration(name, Integer.valueOf(config.get(EhcacheProvider.CONFIG_MAXELEMENTS_IN_MEMORY)))
		.maxElementsOnDisk(Integer.valueOf(config.get(EhcacheProvider.CONFIG_MAXELEMENTS_ON_DISK)))
		.eternal("true".equals(config.get(EhcacheProvider.CONFIG_ETERNAL))).overflowToDisk("true".equals(config.get(EhcacheProvider.CONFIG_OVER_FLOW_TO_DISK)))
		.timeToIdleSeconds(Integer.valueOf(config.get(EhcacheProvider.CONFIG_TIME_TO_IDLE_SECONDS))).timeToLiveSeconds(Integer.valueOf(config.get(EhcacheProvider.CONFIG_TIME_TO_LIVE_SECONDS)))
		.diskPersistent("true".equals(config.get(EhcacheProvider.CONFIG_DISK_PERSISTENT))).diskExpiryThreadIntervalSeconds(Integer.valueOf(config.get(EhcacheProvider.CONFIG_DISK_EXPIRY_THREAD_INTERVAL_SECONDS)))
		.diskSpoolBufferSizeMB(Integer.valueOf(config.get(EhcacheProvider.CONFIG_DISK_SPOOL_BUFFER_SIZE_MB))).diskAccessStripes(Integer.valueOf(config.get(EhcacheProvider.CONFIG_DISK_ACCESS_STRIPE)))
		.memoryStoreEvictionPolicy(config.get(EhcacheProvider.CONFIG_MEMORYSTORE_EVICTION_POLICY))
		.clearOnFlush("true".equals(config.get(EhcacheProvider.CONFIG_CLEAR_ON_FLUSH)))
		);
		
		// CacheManager.create returns the process-wide singleton and builds it from the given file
		// only if none exists yet, so after activate this is the manager that already holds the
		// preloaded caches.
		CacheManager manager = CacheManager.create(configFilePath);

		// The manager gets the cache before the name is registered, so if adding throws, the name
		// stays free in NameToCache.
		manager.addCache(aCache);
		EhCacheWrapper ehCacheWrapper = new EhCacheWrapper();
		ehCacheWrapper.setEHCache(aCache);
		NameToCache.put(name, ehCacheWrapper);
		return ehCacheWrapper;

	}

	/* (non-Javadoc)
	 * @see com.garvanix.common.cache.ICacheProvider#getCache(java.lang.String)
	 */
	@Override
	public ICache getCache(String name) {
		// Returns null for a name that was never preloaded or added.
		return NameToCache.get(name);
	}

	/**
	 * load the xml and add the caches in the file into NameToCache
	 */
	private void loadConfigFileCache(){  // convert the ehcache to this wrapper
		// Creates or reuses the singleton manager, so the getInstance calls below return that same
		// manager.
		CacheManager.create(configFilePath);
		String[] cacheNames = CacheManager.getInstance().getCacheNames();
		// Caches defined in the file are registered under their own names, which later addCache
		// calls must then avoid.
		for(String name:cacheNames){
			EhCacheWrapper ehCacheWrapper = new EhCacheWrapper();
			ehCacheWrapper.setEHCache(CacheManager.getInstance().getCache(name));
			NameToCache.put(name,ehCacheWrapper);
		}		
	}
	
}
