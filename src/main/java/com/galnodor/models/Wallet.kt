package com.galnodor.models

import com.parse.ParseClassName
import com.parse.ParseObject

/**
 * The client's wallet row, pointed to by Cliente.wallet.
 */
@ParseClassName("Wallet")
class Wallet : ParseObject()
