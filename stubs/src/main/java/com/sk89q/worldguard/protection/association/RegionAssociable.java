// Stand-in for WorldGuard's RegionAssociable: whom a query is made for.
package com.sk89q.worldguard.protection.association;

public interface RegionAssociable {
}
