/*
 * Holds the settings file's modules in their file order and finds one by id.
 */
package com.appyet.context;

import com.appyet.data.Module;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The modules of the settings file, in their order there.
 */
public class ModuleManager {

    public final List<Module> modules = new ArrayList<>();

    public ModuleManager(JSONArray list) {
        // A null array leaves the list empty.
        for (int i = 0; list != null && i < list.length(); i++) {
            modules.add(new Module(list.optJSONObject(i)));
        }
    }

    /**
     * Linear scan: the first module with the id wins, and null comes back when none matches.
     */
    public Module getModule(long moduleId) {
        for (Module module : modules) {
            if (module.moduleId == moduleId) {
                return module;
            }
        }
        return null;
    }
}
