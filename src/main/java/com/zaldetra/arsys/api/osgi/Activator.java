/*
 * Bundle activator that keeps the BundleContext between start and stop and, while debug is true,
 * prints the bundle's symbolic name property on each.
 */
package com.zaldetra.arsys.api.osgi;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * OSGI ( Open Service Gateway Initiative) Activator class for
 * ARSystem API Plugin bundle.
 * 
 */
public class Activator implements BundleActivator {
	private BundleContext context;
	private boolean debug = false;
	private static final String SYMBOLIC_NAME_KEY = "Bundle-SymbolicName";
	
	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		this.context = context;
		if (debug) {
			System.out.println(this.context.getProperty(SYMBOLIC_NAME_KEY) + " bundle is started...");
		}
	}

	/* (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		if (debug) {
			// Reads the context saved by start rather than the argument, then clears it.
			System.out.println(this.context.getProperty(SYMBOLIC_NAME_KEY) + " bundle is stopped.");
		}
		this.context = null;
	}

}
