/*
 * Construction builds one Gson instance and stores it in no field.
 */
package com.elrebex.design.init;

import com.google.gson.Gson;

public class GsonInitializer {
    public GsonInitializer() {
        new Gson();
    }
}
