package com.dorrezo.kuaidibang.model;

/**
 * A branch (网点) of the branch picker: its id and name.
 */
public class BranchItem extends LocationItem {
}
