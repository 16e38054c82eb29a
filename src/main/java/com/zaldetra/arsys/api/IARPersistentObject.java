package com.zaldetra.arsys.api;

/** A server object that can be exported by name (forms, views, workflow, menus ...). */
public interface IARPersistentObject {
    String getName();
}
