package com.dralarel.cardio;

/**
 * Package-private and empty; code outside com.dralarel.cardio cannot refer to it.
 */
class CardIo {

}
