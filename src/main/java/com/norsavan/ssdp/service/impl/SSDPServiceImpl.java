/*
 * Spring service whose call blocks the calling thread inside the SSDP receive loop.
 */
package com.norsavan.ssdp.service.impl;

import com.norsavan.ssdp.service.ISSDPService;
import com.norsavan.ssdp.utils.SSDPUtils;

import org.springframework.stereotype.Service;

@Service
public class SSDPServiceImpl implements ISSDPService {


    @Override
    public void ssdpAlive(){
        SSDPUtils.kds_ssdp();
    }
}
