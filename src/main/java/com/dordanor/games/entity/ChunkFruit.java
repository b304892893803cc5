package com.dordanor.games.entity;

/**
 * A long fruit (types 4 and 7), kept in a pool of its own.
 */
public final class ChunkFruit extends Fruit {
}
