{
 "Images": [
  {
   "base": "face1",
   "art": "Ana Lima",
   "src": "https://example.com/photos/face1",
   "lic": "cc0",
   "img": "",
   "pub": "2026-01-15"
  },
  {
   "base": "rose5",
   "art": "Ben Okafor",
   "src": "https://example.com/photos/rose5",
   "lic": "by",
   "img": "",
   "pub": "2026-01-15"
  }
 ]
}
