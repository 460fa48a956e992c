package com.fenlevo.neosdk.data;

/**
 * The game's data about its player, handed to the SDK.
 */
public class GameData {
}
