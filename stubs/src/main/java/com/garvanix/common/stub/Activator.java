// Stand-in for the platform: registers a log service that prints each message, and a conf root
// service whose folder the system property garvanix.conf.root names (by default conf under the
// working folder).
package com.garvanix.common.stub;

import com.garvanix.common.conf.IEasyServiceConfAdmin;
import com.garvanix.common.log.ILog;

import java.io.File;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		context.registerService(ILog.class, message -> System.out.println(message), null);
		context.registerService(IEasyServiceConfAdmin.class,
				() -> new File(System.getProperty("garvanix.conf.root", "conf")), null);
	}

	public void stop(BundleContext context) throws Exception {
	}
}
