package com.brasavik.rcs.core.ims.service.presence.rlmi;

import java.util.Vector;

/**
 * RLMI document
 *
 */
public class RlmiDocument {
	/**
	 * URI
	 */
	private String uri;

	/**
	 * Resource list
	 */
	private Vector<ResourceInstance> resourceList = new Vector<ResourceInstance>();

	/**
	 * Constructor
	 *
	 * @param uri URI
	 */
	public RlmiDocument(String uri) {
		// The resource list starts empty and keeps resources in the order they are added.
		this.uri = uri;
	}

	/**
	 * Add a resource
	 *
	 * @param resource Resource instance
	 */
	public void addResource(ResourceInstance resource) {
		resourceList.addElement(resource);
	}

	/**
	 * Returns the resource list
	 *
	 * @return Vector of resource instances
	 */
	public Vector<ResourceInstance> getResourceList() {
		// This is the live list, not a copy, so changes made through it show up in this document.
		return resourceList;
	}

	/**
	 * Returns the URI
	 *
	 * @return URI
	 */
	public String getUri() {
		return uri;
	}
}
