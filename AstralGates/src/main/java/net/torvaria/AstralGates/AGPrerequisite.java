/*
 * A single player check built from a type name and a string, such as a world name or permission
 * node. test passes or fails it by the player's current world or permissions, with each NOT type
 * giving the reverse of its pair.
 */
package net.torvaria.AstralGates;

import org.bukkit.entity.Player;

public class AGPrerequisite {
	
	private AGPrerequisiteType type;
	private Object data = new Object();
	
	AGPrerequisite build(String type, String data){
		// Names are upper-cased, so "world" works; a name that matches no constant makes valueOf
		// throw.
		this.type = AGPrerequisiteType.valueOf(type.toUpperCase());
		this.data = data;
		return this;
	}

	AGPrerequisite setType(String typeName){
		this.type = AGPrerequisiteType.valueOf(typeName.toUpperCase());
		return this;
	}
	
	AGPrerequisite setType(AGPrerequisiteType type){
		this.type = type;
		return this;
	}
	
	AGPrerequisite setData(Object data) throws InvalidActionData{
		if (this.type.isValid(data)){
			this.data = data;
		} else {
			throw new InvalidActionData("The data you tried to add for PT "+this.type.name()
					+" was not of an acceptable type.");
		}
		return this;
	}
	
	boolean test(Player p) {
		switch(this.type.name().toUpperCase()){
		case "PERMISSIONNOT":
			return !p.hasPermission((String) this.data);
			
		case "PERMISSION":
			return p.hasPermission((String) this.data);

		case "WORLDNOT":
			return !p.getWorld().getName().equals(this.data);
			
		case "WORLD":
			return p.getWorld().getName().equals(this.data);
			
		}
		return false;
	}
}
