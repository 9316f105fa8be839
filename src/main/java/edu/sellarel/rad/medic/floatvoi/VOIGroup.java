/*
 * Holds a group name and an integer ID; the constructor leaves the colour unset, and `toString`
 * returns the name.
 */
package edu.sellarel.rad.medic.floatvoi;

import java.awt.Color;

public class VOIGroup {
	
	public String GroupName;
	public int GroupID;
	public Color color;
	
	public VOIGroup(String voiGroupName, int voiGroupID)
	{
		GroupName = voiGroupName;
		GroupID = voiGroupID;
	}
	
	@Override
	public String toString()
	{
		return GroupName;
	}

}
