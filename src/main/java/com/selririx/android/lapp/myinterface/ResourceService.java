package com.selririx.android.lapp.myinterface;

/**
 * Declares id-keyed lookups returning a single String or a String array.
 */
public interface ResourceService {
    String String(int id);
    String[] getStringArray(int id);
}
