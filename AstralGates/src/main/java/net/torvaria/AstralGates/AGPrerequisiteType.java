/*
 * Prerequisite kinds with the classes their data may have; isValid passes a value that is an
 * instance of one, so a null value fails.
 */
package net.torvaria.AstralGates;

public enum AGPrerequisiteType {
	WORLD(String.class),
	WORLDNOT(String.class),
	PERMISSION(String.class),
	PERMISSIONNOT(String.class);
	
	private Class[] canaccept;
	
	AGPrerequisiteType(Class[] classes){
		this.canaccept = classes;
	}
	
	AGPrerequisiteType(Class clazz){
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
