/*
 * Action kinds, each naming the data kinds it needs; hasRequiredTypes checks that every required
 * kind appears among the keys given, so SERVER with only MENU data fails.
 */
package net.torvaria.AstralGates;

import java.util.HashMap;

public enum AGActionType {
	COMMAND_PLAYER(AGActionDataType.COMMAND),
	COMMAND_CONSOLE(AGActionDataType.COMMAND),
	SERVER(AGActionDataType.SERVER),
	MENU(AGActionDataType.MENU);
	
	private AGActionDataType[] required;
	
	AGActionType(AGActionDataType[] r){
		this.required = r;
	}
	AGActionType(AGActionDataType r){
		this.required = new AGActionDataType[]{r};
	}
	AGActionDataType[] getRequiredDataTypes(){
		return this.required;
	}
	boolean hasRequiredTypes(HashMap<AGActionDataType, Object> test){
		return this.hasRequiredTypes(test.keySet().toArray(new AGActionDataType[0]));
	}
	/**
	 * Extra keys are ignored, and a kind with no required data would pass any input.
	 */
	boolean hasRequiredTypes(AGActionDataType[] test){
		boolean has = false;
		for (AGActionDataType requiredType : this.required){
			has = false;
			for (AGActionDataType candidate : test){
				if (requiredType == candidate){
					has = true;
				}
			}
			if (!has){
				return false;
			}
		}
		return true;
	}
}
