/*
 * Data kinds an action can carry, each listing the classes its value may have; isValid accepts a
 * value that is an instance of any of them, so null is rejected.
 */
package net.torvaria.AstralGates;

public enum AGActionDataType {
	COMMAND(String.class),
	SERVER(String.class),
	MENU(String.class);
	
	private Class[] canaccept;
	
	AGActionDataType(Class[] classes){
		this.canaccept = classes;
	}
	
	AGActionDataType(Class clazz){
		this.canaccept = new Class[]{clazz};
	}
	
	boolean isValid(Object value){
		for (Class c : this.canaccept){
			if (c.isInstance(value)){
				return true;
			}
		}
		return false;
	}
}
