package com.eltetor.mobileadssdk.internal
