/* Stand-in for Confluence: finds a registered component by its type, registered under the type's name. */
package com.atlassian.sal.api.component;

import com.atlassian.spring.container.ContainerManager;

public class ComponentLocator {

	public static <T> T getComponent(Class<T> type) {
		String name = type.getSimpleName();
		return type.cast(ContainerManager.getComponent(Character.toLowerCase(name.charAt(0)) + name.substring(1)));
	}
}
