// Stand-in for the maker's camera library (com.xh.photoplus): one step of the camera.
package com.xh.photoplus.bean

import com.xh.photoplus.PPAction

class PPActionData(val action: PPAction)
