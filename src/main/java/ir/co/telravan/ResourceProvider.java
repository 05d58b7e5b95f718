/*
 * Static entry point for resource access. getResourceLoader goes through a lazily created
 * singleton to return LocalResourceProvider's instance, while getTextStore returns LangTextStore's
 * instance directly.
 */
package ir.co.telravan;

import ir.co.telravan.desktop.common.lang.LangTextStore;
import ir.co.telravan.desktop.common.resource.api.ResourceStore;
import ir.co.telravan.desktop.common.resource.api.TextStore;

public class ResourceProvider {
	private static ResourceProvider instance = null;

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	private static synchronized ResourceProvider getInstance() {
		if (instance == null) {
			instance = new ResourceProvider();
		}
		return instance;
	}

	public static ResourceStore getResourceLoader() {
		return getInstance().getDefaultLoader();
	}

	private ResourceStore getDefaultLoader() {
		return LocalResourceProvider.getInstance();
	}
	
	public static TextStore getTextStore() {
		return LangTextStore.getInstance();
	}

}
