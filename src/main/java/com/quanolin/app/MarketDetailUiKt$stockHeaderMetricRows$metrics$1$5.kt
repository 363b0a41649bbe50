package com.quanolin.app
