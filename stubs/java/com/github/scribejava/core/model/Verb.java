// Stand-in for com.github.scribejava.core.model.Verb (scribejava), written for this build: the
// Twitter sign-in can't be had here, so scribejava's Twitter flow is replaced by a local one. The
// app only makes GET requests.
package com.github.scribejava.core.model;

public enum Verb {
    GET
}
