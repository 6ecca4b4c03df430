/* Stand-in for Confluence: its registry of named components. */
package com.atlassian.spring.container;

import java.util.HashMap;
import java.util.Map;

public class ContainerManager {

	private static final ContainerManager instance = new ContainerManager();
	private static final Map<String, Object> components = new HashMap<String, Object>();

	public static ContainerManager getInstance() {
		return instance;
	}

	/**
	 * An unknown name gives null here, while Confluence throws instead.
	 */
	public static Object getComponent(String name) {
		return components.get(name);
	}

	public static void registerComponent(String name, Object component) {
		components.put(name, component);
	}
}
