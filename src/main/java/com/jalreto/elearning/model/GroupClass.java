package com.jalreto.elearning.model;

/**
 * A talent-pool class. The code only declares and clears lists of it, so it has no members.
 */
public class GroupClass {
}
