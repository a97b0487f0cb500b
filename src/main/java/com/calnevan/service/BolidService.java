package com.calnevan.service;

/**
 * The front end's background service: the engine's Service, which keeps CallReceiver registered
 * while it runs.
 */
public class BolidService extends beldazo.dotcall.Service {
}
