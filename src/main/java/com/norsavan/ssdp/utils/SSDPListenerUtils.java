/*
 * Watchdog that, once a minute while SSDPUtils reports the server offline, starts
 * SSDPUtils.kds_ssdp and UdpUtils.kds_udp on new threads unless their running flags are already
 * set.
 */
package com.norsavan.ssdp.utils;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSDPListenerUtils {

    private static Logger _log = LoggerFactory.getLogger("kds");

    public static void main(String[] args) {
        kds_listener();
    }

    public static void kds_listener(){
        _log.info("$$$$$$$$$$$$$$$$AcmeKDS SSDP监听线程启动成功");
        for(;;){
            try {
                TimeUnit.MILLISECONDS.sleep(60000);

                if(!SSDPUtils.kds_alive){

                    // The counter is only read here; once it exceeds 30 nothing more is launched,
                    // though polling continues.
                    if(SSDPUtils.ssdp_thread_count <= 30){ //限制SSDP线程启动次数
                        if(!SSDPUtils.ssdputils_thread_is_running){
                            //启动SSDP获取KDS服务器地址的线程
                            new Thread(() -> SSDPUtils.kds_ssdp()).start();
                        }


                        // kds_udp returns before setting this flag when binding port 10081 fails,
                        // so the next cycle retries.
                        if(!UdpUtils.udputils_thread_is_running){
                            //启动UDP服务器，用于KDS服务主动向盒子发送其IP地址信息
                            new Thread(() -> UdpUtils.kds_udp()).start();
                        }
                    }
                }
            }catch(Exception e){
                _log.info("KDS SSDP监听线程失败！！！", e);
            }
        }
    }
}
