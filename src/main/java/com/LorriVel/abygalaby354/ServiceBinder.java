package com.LorriVel.abygalaby354;

import android.app.Service;
import android.os.Binder;

// Hands the bound service to its connection
public class ServiceBinder extends Binder {
   private final Service service;

   public ServiceBinder(Service service) {
      this.service = service;
   }

   public Service getService() {
      return service;
   }
}
