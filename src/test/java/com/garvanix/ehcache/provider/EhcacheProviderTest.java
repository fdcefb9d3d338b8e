/*
 * Tests EhcacheProvider by giving it a test-owned log list and conf root, activating it, and then
 * checking caches preloaded from a config file, caches added without one, merged settings,
 * duplicate and concurrent adds, a wrapper with no cache, and what TestES prints. Each test first
 * shuts down the shared CacheManager.
 */
package com.garvanix.ehcache.provider;

import static org.junit.Assert.*;

import com.garvanix.common.cache.CacheException;
import com.garvanix.common.cache.ICache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.sf.ehcache.CacheManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EhcacheProviderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Collects each message the provider logs, in order, so tests read index 0 as the first
	 * message from activation.
	 */
	private final List<String> logged = new ArrayList<>();

	// CacheConfig.xml is only read by the first CacheManager.create, so each test starts without one.
	@Before
	public void shutdownCacheManager() {
		CacheManager.getInstance().shutdown();
	}

	private EhcacheProvider activate(File confRoot) {
		EhcacheProvider provider = new EhcacheProvider();
		// Both collaborators must be set before activate(null), which reads the conf root and logs
		// its result.
		provider.log = logged::add;
		provider.confAdmin = () -> confRoot;
		provider.activate(null);
		return provider;
	}

	@Test
	public void activatePreloadsCachesFromConfigFile() {
		// Relies on a conf/CacheConfig.xml under the working folder that defines sampleCache.
		EhcacheProvider provider = activate(new File("conf"));
		ICache cache = provider.getCache("sampleCache");
		cache.putElement("k", "v");
		assertEquals("v", cache.getElement("k"));
		assertTrue(logged.get(0).endsWith(new File("conf/CacheConfig.xml").getAbsolutePath()));
		assertTrue(logged.get(0).startsWith("EHCacheProvider 启动成功！"));
		try {
			// A name already known to the provider, here one loaded from the file, makes addCache
			// throw CacheException.
			provider.addCache("sampleCache", Collections.emptyMap());
			fail();
		} catch (CacheException expected) {
		}
	}

	@Test
	public void activateWithoutConfigFileLogsAndStillAddsCaches() {
		EhcacheProvider provider = activate(folder.getRoot());
		// The empty temporary folder has no config file, so the message is the fixed text followed
		// directly by the expected absolute path.
		assertEquals("缓存配置文件不存在！" + new File(folder.getRoot(), "CacheConfig.xml").getAbsolutePath(), logged.get(0));
		ICache cache = provider.addCache("noConfig", Collections.emptyMap());
		cache.putElement("k", "v");
		assertEquals("v", provider.getCache("noConfig").getElement("k"));
	}

	@Test
	public void addCacheMergesCallerSettingsOverDefaults() {
		EhcacheProvider provider = activate(folder.getRoot());
		ICache cache = provider.addCache("merged", Collections.singletonMap(EhcacheProvider.CONFIG_MAXELEMENTS_IN_MEMORY, "2"));
		for (int i = 0; i < 3; i++) {
			cache.putElement(i, i);
		}
		// With a limit of 2, the three puts leave only 2 elements.
		assertEquals(2, cache.getSize());
		// The caller never passed this setting, so 120 must come from the provider's defaults.
		assertEquals(120, ((EhCacheWrapper) cache).cache.getCacheConfiguration().getDiskExpiryThreadIntervalSeconds());
		try {
			provider.addCache("merged", Collections.emptyMap());
			fail();
		} catch (CacheException expected) {
		}
		try {
			// A non-integer value fails as NumberFormatException, not as CacheException.
			provider.addCache("notInt", Collections.singletonMap(EhcacheProvider.CONFIG_TIME_TO_LIVE_SECONDS, "1.5"));
			fail();
		} catch (NumberFormatException expected) {
		}
		assertNull(provider.getCache("neverAdded"));
	}

	@Test
	public void concurrentAddCacheWithOneNameCreatesItOnce() throws Exception {
		EhcacheProvider provider = activate(folder.getRoot());
		ExecutorService pool = Executors.newFixedThreadPool(8);
		// Of the eight racing adds, only one may return a cache; each of the others must fail with
		// a wrapped CacheException.
		List<Callable<ICache>> calls = Collections.nCopies(8, () -> provider.addCache("shared", Collections.emptyMap()));
		List<ICache> created = new ArrayList<>();
		for (Future<ICache> result : pool.invokeAll(calls)) {
			try {
				created.add(result.get());
			} catch (ExecutionException e) {
				assertTrue(e.getCause() instanceof CacheException);
			}
		}
		pool.shutdown();
		// A singleton list proves that exactly one add succeeded and returned the instance
		// getCache now gives back.
		assertEquals(Collections.singletonList(provider.getCache("shared")), created);
	}

	@Test
	public void wrapperWithoutCacheReadsNothing() {
		// A wrapper with no cache ignores puts, returns null on reads and reports size 0.
		EhCacheWrapper wrapper = new EhCacheWrapper();
		wrapper.putElement("k", "v");
		assertNull(wrapper.getElement("k"));
		assertEquals(0, wrapper.getSize());
	}

	@Test
	public void testESPrintsSizeAndValue() {
		TestES testES = new TestES();
		testES.cacheProvider = activate(folder.getRoot());
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// TestES writes to standard error, so it is captured here and restored in finally, even if
		// activate throws.
		System.setErr(new PrintStream(out, true));
		try {
			testES.activate(null);
		} finally {
			System.setErr(err);
		}
		// Expects the size 1 and then the value, each on its own line.
		assertEquals("1" + System.lineSeparator() + "test_object" + System.lineSeparator(), out.toString());
	}
}
