// Stand-in for the ad service's request (no ads are served here): only what CrashableActivity uses.
package com.google.ads;

public class AdRequest
{
}
