package com.xd.sdk.enginebridge;

/**
 * A service the engine bridge can hold; its interface names it with BridgeService and its methods
 * with BridgeMethod.
 */
public interface IBridgeService {
}
