package com.ez08.module.zone.model;

/**
 * 点赞bus
 */

public class PariseEvent {
}
