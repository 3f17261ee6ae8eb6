/*
 * Request entity that only sets the target URL.
 */
package com.dorvetro.ushow.server;

import com.library.framework.server.entity.RequestEntity;

public class UShowRequestEntity extends RequestEntity{

    public UShowRequestEntity(String url){
        this.url = url;
    }

}
