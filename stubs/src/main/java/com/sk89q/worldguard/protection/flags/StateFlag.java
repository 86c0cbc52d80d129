// Stand-in for WorldGuard's StateFlag: allow or deny, with a default for where no region sets it.
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {
	private final boolean def;

	public StateFlag(String name, boolean def) {
		super(name);
		this.def = def;
	}

	public boolean getDefault() {
		return def;
	}

	public enum State {
		ALLOW, DENY
	}
}
