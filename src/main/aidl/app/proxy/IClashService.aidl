package app.proxy;

import app.proxy.IClashServiceCallback;

interface IClashService {
    int getState();
    void registerCallback(IClashServiceCallback callback);
    void unregisterCallback(IClashServiceCallback callback);
}
