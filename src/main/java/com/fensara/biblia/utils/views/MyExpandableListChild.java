/*
 * A list entry holding a display name and an id; sorting orders entries by name only,
 * case-sensitively.
 */
package com.fensara.biblia.utils.views;

public class MyExpandableListChild implements Comparable<MyExpandableListChild> {
	public String name;
	public String id;

	public MyExpandableListChild(String _name, String _id) {
		name = _name;
		id = _id;
	}

	@Override
	public int compareTo(MyExpandableListChild another) {
		return name.compareTo(another.name);
	}
}
