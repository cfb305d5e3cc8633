/*
 * Contract for starting SSDP discovery and tracking whether the server stays online.
 */
package com.norsavan.ssdp.service;

public interface ISSDPService {
    void ssdpAlive();
}
