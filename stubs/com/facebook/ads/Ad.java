// Stand-in for Facebook Audience Network 4.x (the served 5.x lacks these calls): an ad.
package com.facebook.ads;

public interface Ad {
}
