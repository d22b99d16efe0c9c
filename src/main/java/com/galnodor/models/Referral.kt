package com.galnodor.models

/**
 * Referral rules (referrer or referred side) read from the passenger settings with Gson.
 */
class Referral
