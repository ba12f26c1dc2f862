/*
 * One clickable item of a menu: its stack, ordered actions, optional view permission, slot, and
 * named prerequisite groups, all filled from YAML by buildFromConfig. The menu calls
 * testPrerequisites before execute, which runs every action in list order.
 */
package net.torvaria.AstralGates;

import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class AGMenuItem {

	private ItemStack itemStack = new ItemStack(Material.AIR);
	private ArrayList<AGAction> actions = new ArrayList<AGAction>();
	/**
	 * Each group name maps to a single list of prerequisites and whether all of them must pass
	 * (true) or at least one (false).
	 */
	private HashMap<String, HashMap<ArrayList<AGPrerequisite>, Boolean>>
			prerequisites = new HashMap<String, HashMap<ArrayList<AGPrerequisite>, Boolean>>();
	private String permission = "";
	private AstralGates plugin;
	private AGMenu menu;
	private int slot = 1;
	
	AGMenuItem(AstralGates p, AGMenu m){
		this.plugin = p;
		this.menu = m;
	}
	
	ItemStack getItemStack(){
		return this.itemStack;
	}
	
	ArrayList<AGAction> getActions(){
		return this.actions;
	}
	
	String getPermission(){
		return this.permission;
	}
	
	int getSlot(){
		return this.slot;
	}
	
	AGMenuItem setItem(ItemStack stack){
		this.itemStack = stack;
		return this;
	}
	
	AGMenuItem setActions(ArrayList<AGAction> actions){
		this.actions = actions;
		return this;
	}
	
	AGMenuItem addAction(AGAction action){
		this.actions.add(action);
		return this;
	}
	
	AGMenuItem removeAction(AGAction action){
		this.actions.remove(action);
		return this;
	}
	
	AGMenuItem clearActions(){
		this.actions.clear();
		return this;
	}
	
	AGMenuItem setPermission(String perm){
		this.permission = perm;
		return this;
	}
	
	AGMenuItem setSlot(int slotIndex){
		this.slot = slotIndex;
		return this;
	}
	
	/**
	 * Checks the node as given; openMenu tests for an empty permission first.
	 */
	boolean hasPermission(Player p){
		return p.hasPermission(this.permission);
	}
	
	boolean testPrerequisites(Player p){
		boolean all = true;
		boolean round;
		// Every group must pass. An all-group passes when each check passes and an any-group when
		// one does, so an empty any-group fails while an empty all-group passes. No loop exits
		// early, so every check runs.
		for (HashMap<ArrayList<AGPrerequisite>, Boolean> pattern : this.prerequisites.values()){
			for (ArrayList<AGPrerequisite> prereqs : pattern.keySet()){
				if (pattern.get(prereqs)){
					round = true;
					for (AGPrerequisite prerequisite : prereqs){
						if(!prerequisite.test(p)){
							round = false;
						}
					}
				} else {
					round = false;
					for (AGPrerequisite prerequisite : prereqs){
						if (prerequisite.test(p)){
							round = true;
						}
					}
				}
				if (!round){
					all = false;
				}
			}
		}
		return all;
	}
	
	void execute(Player p){
		for (AGAction ac : this.actions){
			ac.execute(p);
		}
	}
	
	AGMenuItem buildFromConfig(YamlConfiguration config, String path){
		this.itemStack = new ItemBuilder().buildFromConfig(config, path+".item");
		// Actions are added in key order, which sets the order execute runs them in.
		for (String key : config.getConfigurationSection(path+".actions").getKeys(false)){
			this.actions.add(new AGAction(this.plugin, this.menu)
				.buildFromConfig(config, path+".actions."+key));
		}
		if (config.contains(path+".prerequisites")){
			for (String key : config.getConfigurationSection(path+".prerequisites").getKeys(false)){
				// Every key under a group, including "needall" itself, is read as a prerequisite
				// type; "needall" holds no list, so it adds no check.
				ArrayList<AGPrerequisite> prereqList = new ArrayList<AGPrerequisite>();
				for (String k : config.getConfigurationSection(path+".prerequisites."+key).getKeys(false)){
					for (String value : config.getStringList(path+".prerequisites."+key+"."+k)){
						prereqList.add(new AGPrerequisite().build(k, value));
					}
				}
				HashMap<ArrayList<AGPrerequisite>, Boolean> needAllMap = new 
						HashMap<ArrayList<AGPrerequisite>, Boolean>();
				// A missing needall reads as false, making the group an any-group.
				needAllMap.put(prereqList, 
						config.getBoolean(path+".prerequisites."+key+".needall"));
				this.prerequisites.put(key, needAllMap);
			}
		}
		if (config.contains(path+".permission")){
			this.permission = config.getString(path+".permission");
		}
		if (config.contains(path+".slot")){
			// slot is used only by fixed menus; it stays 1 when not configured.
			this.slot = config.getInt(path+".slot");
		}
		return this;
	}
}
