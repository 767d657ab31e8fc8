/*
 * Holds a code with its display name, set through the two-argument constructor or the setters;
 * toString prints both in braces, such as {Code='A' DisplayName='B'}.
 */
package com.norriria.directaccopening;

public class Dataparts {

	private String Code,DisplayName;

	public Dataparts(String Code,String DisplayName)
	{
		this.Code=Code;
		this.DisplayName=DisplayName;

	}

	public Dataparts() {

	}

	public String getCode() {
		return Code;
	}
	public void setCode(String Code) {
		this.Code = Code;
	}
	public String getDisplayName() {
		return DisplayName;

	}

	public void setDisplayName(String DisplayName) {
		this.DisplayName = DisplayName;
	}

	@Override
	public String toString() {
		return "{" +
				"Code='" + Code + '\'' +
				" DisplayName='" + DisplayName + '\'' +
				'}';
	}
}
