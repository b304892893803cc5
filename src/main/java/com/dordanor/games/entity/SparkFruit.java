package com.dordanor.games.entity;

/**
 * The bomb (type 5), kept in a pool of its own.
 */
public final class SparkFruit extends Fruit {
}
