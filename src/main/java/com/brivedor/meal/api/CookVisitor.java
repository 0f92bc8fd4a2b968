/*
 * Visitor record identified by id, with an image source.
 */
package com.brivedor.meal.api;

public class CookVisitor extends AbsApiData {

	public String id;
	public String imgsrc;

	public CookVisitor() {
		super();
	}

	public CookVisitor(String id, String imgsrc) {
		super();
		this.id = id;
		this.imgsrc = imgsrc;
	}

	/**
	 * Returns true only when o is a CookVisitor and both ids are non-null and equal. A null o, a
	 * wrong type or a null id throws inside the try and ends as false.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			if (((CookVisitor) o).id.equals(id)) {
				return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * Matches equals: equal ids give equal hashes, and a null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
