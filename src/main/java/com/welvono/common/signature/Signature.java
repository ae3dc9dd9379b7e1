package com.welvono.common.signature;

/** The expert's signature service, handed from the context to each ClientWorker, which keeps it. */
public class Signature {
}
