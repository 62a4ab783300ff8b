/*
 * Marker shared by the core and the modules.
 */
package com.dalvilia.mcm.define;

public interface TMCMDefine {
}
