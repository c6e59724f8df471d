/*
 * Keeps a copy of the given routes in their given order; shortestRoute returns the first, which
 * throws IndexOutOfBoundsException when the collection was empty.
 */
package com.dorvofen.mapping.manager;

import com.dorvofen.mapping.model.RouteOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 *  Holds a set of calculated routes
 */
public class Router {

    private final List<RouteOptions> routes = new ArrayList<>();

    public Router(Collection<? extends RouteOptions> routes){
        this.routes.addAll(routes);
    }

    public List<RouteOptions> routes() {
        return routes;
    }

    public RouteOptions shortestRoute() {
        return routes.get(0);
    }

}
