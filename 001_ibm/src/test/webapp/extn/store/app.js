var extension = true;
