/*
 * A Swing tree node that keeps an integer `Type` and `ID` beside the object or name passed to
 * `DefaultMutableTreeNode`.
 */
package edu.sellarel.rad.medic.floatvoi;

import javax.swing.tree.DefaultMutableTreeNode;

public class VTreeNode extends DefaultMutableTreeNode{
	
	public int Type;
	public int ID;

	public VTreeNode(Object object, int type, int id) {
		super(object);
		Type = type;
		ID = id;	
	}
	
	public VTreeNode(String name, int type, int id) {
		super(name);
		ID = id;	
		Type = type;
	}

}
