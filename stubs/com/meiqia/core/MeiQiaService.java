// Stand-in for the chat library's service (com.meiqia), which no registry serves: only its debug switch.
package com.meiqia.core;

public class MeiQiaService {
    public static boolean debug;
}
