// Plain stand-in for the score service's client API (the service itself is not rebuilt): the game
// only marks SportGameRegistry as a score category.
package com.dordanor.api.scoreclient;

public interface ScoreCategory {
}
