/*
 * Holds one country row's id, name and checked flag, set by the constructor and read through
 * getters.
 */
package com.calnevan.supportclasses;

public class Country {
	int id;
	String name;
	boolean checked;

	public Country(int id, String name, boolean checked) {
		this.id = id;
		this.name = name;
		this.checked = checked;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}
}
