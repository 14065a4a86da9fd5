package cn.garretix.doudou;

interface ProcessService {
    String getService();
}
